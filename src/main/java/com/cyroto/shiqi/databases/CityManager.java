/*
 * Empty class that declares no fields or methods of its own.
 */
package com.cyroto.shiqi.databases;

public class CityManager {
}

/*
 * Declares a class with no fields, methods or behavior of its own.
 */
package com.cyroto.shiqi.forum.plus.model.listener;

public class OnPlusInfoListener {

}

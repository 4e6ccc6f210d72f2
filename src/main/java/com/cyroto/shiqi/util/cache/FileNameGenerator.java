/*
 * Turns an image URI into a generated file name string.
 */
package com.cyroto.shiqi.util.cache;

public interface FileNameGenerator {
    String generate(String imageUri);
}

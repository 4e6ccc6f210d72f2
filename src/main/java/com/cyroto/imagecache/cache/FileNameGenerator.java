/*
 * Maps a cache key to the file name used on disk.
 */
package com.cyroto.imagecache.cache;

/**
 * 用于图片硬盘缓存的文件名的生成
 */
public interface FileNameGenerator {
	String generate(String key);

}

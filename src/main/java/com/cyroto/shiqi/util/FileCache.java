/*
 * Stores strings and bitmaps on disk by name in one DiskLruCache under the app cache directory.
 * getFileCache builds a single shared instance on the first call using double-checked locking.
 * Every name is first turned into a file name by MD5FileNameGenerator, and each entry holds one
 * value at index 0, so saving and reading must use the same name. Writes go through an Editor that
 * is committed on success or aborted on IOException; reads go through a Snapshot.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.cyroto.imagecache.cache.MD5FileNameGenerator;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileCache {

    /**
     * volatile so the unlocked null check in getFileCache sees a fully built instance published by
     * another thread.
     */
    private static volatile FileCache fileCache;
    private DiskLruCache mDiskLruCache;

    private FileCache(Context mContext) {
        File cacheDir = mContext.getCacheDir();//路径
        cacheDir.mkdirs();
        File diskCacheDir = new File(cacheDir, "cache/");//文件路径
        //创建DiskLruCache[DiskLruCache.open(文件夹文件,版本号,文件个数,最大空间)]
        try {
            // Each entry holds one value and the cache is capped at 20 * 1024 * 1024 = 20,971,520
            // bytes. The app version from ToolUtils is the cache version, and DiskLruCache drops
            // existing entries when that version changes. If open throws, the error is printed and
            // mDiskLruCache stays null.
            mDiskLruCache = DiskLruCache.open(diskCacheDir, ToolUtils.getVersion(mContext), 1, 20 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the Context of the first call is used; later calls get the same instance whatever
     * Context they pass.
     */
    public static FileCache getFileCache(Context mContext) {
        if (fileCache == null) {
            synchronized (FileCache.class) {
                if (fileCache == null) {
                    fileCache = new FileCache(mContext);
                }
            }
        }
        return fileCache;
    }

    public void saveCache(String name, String data) {
        DiskLruCache.Editor editor = null;
        OutputStream fout = null;
        try {
            String fileName = new MD5FileNameGenerator().generate(name);//防止出现换行和空格
            // edit returns null while another edit of the same key is still open, and in that case
            // nothing is written.
            editor = mDiskLruCache.edit(fileName);//编辑文件，得到Editor对象： 如果存在则打开，不存在创建
            if (editor != null) {
                fout = editor.newOutputStream(0);//Editor编辑文本
                // Text is stored as UTF-8 bytes, matching the UTF-8 decoding in readCache.
                byte[] buf = data.getBytes("UTF-8");
                fout.write(buf, 0, buf.length);
                fout.flush();
                editor.commit();//使用Editor.commit()提交写入操作！
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Abort discards the partial write, so the entry keeps its last committed value.
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void scaveBitmap(String name, Bitmap data) {
        DiskLruCache.Editor editor = null;
        OutputStream fout = null;
        try {
            String fileName = new MD5FileNameGenerator().generate(name);//防止出现换行和空格
            editor = mDiskLruCache.edit(fileName);//编辑文件，得到Editor对象： 如果存在则打开，不存在创建
            if (editor != null) {
                fout = editor.newOutputStream(0);//Editor编辑文本
                // PNG is lossless, so the quality value of 100 has no effect on it; the stream is
                // not flushed before commit here.
                data.compress(Bitmap.CompressFormat.PNG, 100, fout);
                editor.commit();//使用Editor.commit()提交写入操作！
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (editor != null) {
                try {
                    editor.abort();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when the name has no entry or when reading fails. Otherwise it reads the whole
     * value in 2048-byte chunks and decodes it as UTF-8.
     */
    public String readCache(String name) {
        String s = null;
        FileInputStream fin = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = null;

            String fileName = new MD5FileNameGenerator().generate(name);

            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(fileName);//用一个Snapshot对象来接收
            if (snapshot != null) {
                fin = (FileInputStream) snapshot.getInputStream(0);//读取第0个值的输入流
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buf = new byte[2048];
                int n = 0;
                while ((n = fin.read(buf)) != -1) {
                    byteArrayOutputStream.write(buf, 0, n);
                }
                s = new String(byteArrayOutputStream.toString("UTF-8"));
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return s;
    }

    /**
     * Returns the open stream of the entry's value, or null when the entry is absent or on
     * IOException. The caller owns the stream and must close it.
     */
    public FileInputStream readCacheFile(String name) {
        try {
            String fileName = new MD5FileNameGenerator().generate(name);//防止出现换行和空格
            //读取
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(fileName);//用一个Snapshot对象来接收
            if (snapshot != null) {
                FileInputStream fin = (FileInputStream) snapshot.getInputStream(0);//读取第0个值的输入流
                return fin;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Forces pending journal writes to disk without closing the cache.
     */
    public void flush() {
        try {
            mDiskLruCache.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After close or delete this shared instance cannot be used, yet getFileCache still returns it
     * on later calls.
     */
    public void close() {
        try {
            mDiskLruCache.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the cache and removes every stored value and the cache directory.
     */
    public void delete() {
        try {
            mDiskLruCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

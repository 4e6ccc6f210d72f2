/*
 * Java serialization of objects into files under the app's files directory. Every typed read and
 * save method routes to the one private read and save pair, so they differ only in their
 * signatures. Reads give null when the file is absent or cannot be deserialized, and saving null
 * deletes the file.
 */
package com.cyroto.shiqi.util;

import android.content.Context;

import com.cyroto.shiqi.network.entity.TimeOutErrorEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把可序列化的对象存为应用私有目录(files)下的文件，按文件名读回；文件不存在或读不出时返回null，
 * 存null即删除该文件
 */
public class ObjectSaveUtil {
    /** 各城市的空气质量缓存，城市 -> "yyyy-MM-dd HH:mm:ss,aqi" */
    private static final String AQI_FILE = "aqi.dat";

    /**
     * The cast is unchecked, so a wrong expected type surfaces only where the caller uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    private static <T> T read(String name, Context context) {
        File file = new File(context.getFilesDir(), name);
        // A missing file is the normal "nothing saved yet" case and is not logged.
        if (!file.exists()) {
            return null;
        }
        // try-with-resources closes the stream even when readObject fails.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static void save(String name, Object object, Context context) {
        File file = new File(context.getFilesDir(), name);
        if (object == null) {
            // The result of delete is ignored; deleting a file that does not exist is harmless.
            file.delete();
            return;
        }
        // FileOutputStream truncates the file, so each save replaces the previous content.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // The object must be Serializable; otherwise the exception is only logged and the file
            // may be left empty.
            out.writeObject(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 天气数据（weather.dat） */
    public static <T> T readObject(String name, Context context) {
        return read(name, context);
    }

    public static void saveObject(String name, Object object, Context context) {
        save(name, object, context);
    }

    /** 日出日落时间（sunTime.dat） */
    public static <T> T readTimeObject(String name, Context context) {
        return read(name, context);
    }

    public static void saveTimeObject(String name, HashMap object, Context context) {
        save(name, object, context);
    }

    /** 空气质量缓存，没有时为空的Map */
    public static Map<String, String> getAqi(Context context) {
        Map<String, String> aqi = read(AQI_FILE, context);
        // Callers get an empty map to fill instead of null, and putAqi writes it back.
        return aqi != null ? aqi : new HashMap<String, String>();
    }

    public static void putAqi(Map<String, String> aqi, Context context) {
        save(AQI_FILE, aqi, context);
    }

    /** 加持类别 */
    public static <T> T readBlessingCategoriesObject(String name, Context context) {
        return read(name, context);
    }

    public static void saveBlessingCategoriesObject(String name, List list, Context context) {
        // The list is written as it is, so its elements must also be serializable.
        save(name, list, context);
    }

    /** 各类别加持的第一页（blessing.dat） */
    public static <T> T readBlessingObject(String name, Context context) {
        return read(name, context);
    }

    public static void saveBlessingObject(String name, HashMap map, Context context) {
        save(name, map, context);
    }

    /** 各类别问答的第一页（answer.dat） */
    public static <T> T readAnswerObject(String name, Context context) {
        return read(name, context);
    }

    public static void saveAnswerObject(String name, HashMap map, Context context) {
        save(name, map, context);
    }

    /** 问答类别 */
    public static <T> T readAnswerCategoriesObject(String name, Context context) {
        return read(name, context);
    }

    /** 搜索历史 */
    public static Object readSearchObject(String name, Context context) {
        return read(name, context);
    }

    public static void saveSearchObject(String name, List<String> list, Context context) {
        save(name, list, context);
    }

    /** 请求超时的错误信息，回发成功后存null删除 */
    public static TimeOutErrorEntity readTimeOutErrorEntity(String name, Context context) {
        return read(name, context);
    }

    public static void saveTimeOutErrorEntity(String name, TimeOutErrorEntity entity, Context context) {
        // Passing null deletes the saved error.
        save(name, entity, context);
    }
}

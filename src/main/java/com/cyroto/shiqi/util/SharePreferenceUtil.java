/*
 * Static helpers that store and read typed values in one private SharedPreferences file named
 * "settings". The file is obtained lazily from the application object and cached in a static
 * field. Each put opens an editor and commits synchronously, and each get returns the stored value
 * or the caller's default. putObject and getObject layer Java serialization plus Base64 over the
 * string methods so that a whole object fits in one key.
 */
package com.cyroto.shiqi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Base64;

import com.cyroto.shiqi.application.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Set;

public class SharePreferenceUtil {
	
	/**
	 * Set once by getSharedPreferences and reused by every helper in this class and in subclasses.
	 */
	private static SharedPreferences sharedPreferences;
	
	/**
	 * Synchronized so that concurrent first calls assign the field only once. The application
	 * object must already exist when this first runs.
	 */
	private synchronized static SharedPreferences getSharedPreferences() {
		if (sharedPreferences == null) {
			sharedPreferences = MyApplication.getMyApplication()
					.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}

		return sharedPreferences;
	}

	/**
	 * 添加String数据到sp中
	 * 
	 * @param key
	 *            键
	 * @param values
	 *            值
	 */
	public static final void putString(String key, String values) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		Editor editor = dataSharedPreferences.edit();
		editor.putString(key, values);
		// commit writes to disk before returning, blocking the calling thread; its success flag is
		// ignored by every put here.
		editor.commit();
	}

	/**
	 * 获取String 类型的value
	 * 
	 * @param key
	 *            键
	 * @param defValues
	 *            默认值
	 * @return 值
	 */
	public static final String getString(String key, String defValues) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		return dataSharedPreferences.getString(key, defValues);
	}

	/**
	 * 本地记录有int类型的数据
	 */
	public static final void putInt(String key, int values) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		Editor editor = dataSharedPreferences.edit();
		editor.putInt(key, values);
		editor.commit();
	}

	public static final int getInt(String key, int defValues) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		return dataSharedPreferences.getInt(key, defValues);
	}
	
	
	/**
	 * 存储boolean值
	 */
	public static final void putBoolean(String key, boolean values) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		Editor editor = dataSharedPreferences.edit();
		editor.putBoolean(key, values);
		editor.commit();
	}
	
	public static final boolean getBoolean(String key, boolean defValues) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		return dataSharedPreferences.getBoolean(key, defValues);
	}

	public static final void putLong(String key, long values) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		Editor editor = dataSharedPreferences.edit();
		editor.putLong(key, values);
		editor.commit();
	}

	public static final long getLong(String key, long defValues) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		return dataSharedPreferences.getLong(key, defValues);
	}

	public static final void putFloat(String key, float values) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		Editor editor = dataSharedPreferences.edit();
		editor.putFloat(key, values);
		editor.commit();
	}

	public static final float getFloat(String key, float defValues) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		return dataSharedPreferences.getFloat(key, defValues);
	}

	public static final Set<String> getStringSet(String key, Set<String> defSet) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		return dataSharedPreferences.getStringSet(key, defSet);
	}

	public static final void putStringSet(String key, Set<String> values) {
		SharedPreferences dataSharedPreferences = getSharedPreferences();
		Editor editor = dataSharedPreferences.edit();
		editor.putStringSet(key, values);
		editor.commit();
	}
	
	/**
	 * If obj is null or fails to serialize, objectToString returns null. putString with a null
	 * value removes the key, and getObject then returns its default.
	 */
	public static void putObject(String key, Object obj) {
		putString(key, objectToString(obj));
	}
	
	/**
	 * A missing key gives defObj. A stored string that fails to deserialize gives null, not
	 * defObj.
	 */
	public static Object getObject(String  key, Object defObj) {
		String objString = getString(key, null);
		if(objString != null) {
			return stringToObject(objString);
		} else {
			return defObj;
		}
	}
	
	/**
	 * The object graph must be Serializable; otherwise writeObject throws, the exception is
	 * printed and null is returned.
	 */
	private static String objectToString(Object object) {
		String objectBase64 = null;
		if(object != null) {
			ObjectOutputStream objectOutputStream = null;
			try {
				ByteArrayOutputStream bytesOutputStream = new ByteArrayOutputStream();
				objectOutputStream = new ObjectOutputStream(bytesOutputStream);
				objectOutputStream.writeObject(object);
				// Flushing pushes buffered serialization data into the byte stream before
				// toByteArray reads it.
				objectOutputStream.flush();
				objectBase64 = new String(Base64.encode(
						bytesOutputStream.toByteArray(), Base64.DEFAULT));
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (objectOutputStream != null) {
					try {
						objectOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return objectBase64;
	}

	/**
	 * Null or empty input returns null without decoding. The stored class must still be loadable
	 * and compatible for readObject to succeed.
	 */
	private static Object stringToObject(String values) {
		Object object = null;
		if (!TextUtils.isEmpty(values)) {
			ObjectInputStream objectInputStream = null;
			try {
				// Base64 output is ASCII, so the platform charset used by getBytes does not change
				// the decoded bytes.
				byte[] objBytes = Base64.decode(values.getBytes(), Base64.DEFAULT);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(objBytes);
				objectInputStream = new ObjectInputStream(byteArrayInputStream);
				object = objectInputStream.readObject();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (objectInputStream != null) {
					try {
						objectInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return object;
	}

}

/*
 * Reads and writes single values in one private SharedPreferences file. The typed put or get call
 * is chosen by the simple class name of the value or of the default. Only String, Integer,
 * Boolean, Float and Long are handled, and each write is committed synchronously.
 */
package com.evmevik.dataoffice1.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences
 */
public class SharedPreferencesUtils {
	
	private static final String FILE_NAME = "share_data";
	
	/**
	 * 存储
	 */
	public static void setParam(Context context, String key, Object object){
		
		// object must be non-null, since its class is read here. For any other type no put
		// happens, but commit still runs.
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		if("String".equals(type)){
			editor.putString(key, (String)object);
		}
		else if("Integer".equals(type)){
			editor.putInt(key, (Integer)object);
		}
		else if("Boolean".equals(type)){
			editor.putBoolean(key, (Boolean)object);
		}
		else if("Float".equals(type)){
			editor.putFloat(key, (Float)object);
		}
		else if("Long".equals(type)){
			editor.putLong(key, (Long)object);
		}
		
		// commit blocks until the write finishes and returns whether it succeeded; that result is
		// dropped here.
		editor.commit();
	}
	
	/**
	 * 获取
	 */
	public static Object getParam(Context context, String key, Object defaultObject){
		
		// defaultObject must be non-null. Its type picks the getter, so reading an entry stored as
		// an int with a Long default asks for a long, which SharedPreferences rejects with a
		// ClassCastException.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		
		if("String".equals(type)){
			return sp.getString(key, (String)defaultObject);
		}
		else if("Integer".equals(type)){
			return sp.getInt(key, (Integer)defaultObject);
		}
		else if("Boolean".equals(type)){
			return sp.getBoolean(key, (Boolean)defaultObject);
		}
		else if("Float".equals(type)){
			return sp.getFloat(key, (Float)defaultObject);
		}
		else if("Long".equals(type)){
			return sp.getLong(key, (Long)defaultObject);
		}
		
		// Reached for unsupported default types; the stored value is not read.
		return null;
	}
	
	/**
	 * 清除xml文件
	 * @param context
	 */
	public static void clear(Context context){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * 移除指定的key
	 * @param context
	 */
	public static void remove(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(key);
		editor.commit();
	}
}

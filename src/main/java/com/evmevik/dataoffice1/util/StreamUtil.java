/*
 * Writes one object to a file with Java serialization and reads it back, closing the streams
 * through a null-safe helper. Failures are printed and swallowed rather than thrown.
 */
package com.evmevik.dataoffice1.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class StreamUtil {

	/**
	 * 保存对象
	 * @param filePath
	 * @param saveObject
	 */
	public static final void saveObject(String filePath, Object saveObject){

	    File file = new File(filePath);
	 
	    FileOutputStream fileOutputStream = null;
	    ObjectOutputStream objectOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(file);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			// saveObject and its whole object graph must be Serializable, and any existing file at
			// the path is overwritten.
			objectOutputStream.writeObject(saveObject);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.close(objectOutputStream);
			CloseUtils.close(fileOutputStream);
		}
	}

	/**
	 * 取出对象
	 * @param filePath
	 * @return
	 */
	public static final Object restoreObject(String filePath) {
		// Returned as null when the file is missing or reading fails, so a stored null and a
		// failure look alike.
		Object loadObject = null;

		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}

		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;

		try {
			fileInputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(fileInputStream);
			loadObject = objectInputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CloseUtils.close(fileInputStream);
			CloseUtils.close(objectInputStream);
		}
		return loadObject;
	}

	/**
	 * 关闭工具类
	 */
	static class CloseUtils {

		/**
		 * 关闭 IO
		 *
		 * @param closeable closeable
		 */
		public static void close(Closeable closeable) {
			// Accepts null so the finally blocks can run even when a stream was never opened.
			if (closeable != null) {
				try {
					closeable.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

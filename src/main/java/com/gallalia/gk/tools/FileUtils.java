package com.gallalia.gk.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtils {

	/**
	 * Where a download from url is saved: /typ/download/ on the SD card when it is mounted,
	 * otherwise the app's files dir, under the last path segment of url.
	 */
	public static String getPath(Context context, String url) {
		String dir;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			dir = Environment.getExternalStorageDirectory().toString() + "/typ/download/";
			new File(dir).mkdirs();
		} else {
			dir = context.getFilesDir().getPath() + "/";
		}
		return dir + url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * Serializes object into the private file name.
	 */
	public static void writeFiles(Context context, String name, Object object, int mode) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, mode));
		try {
			out.writeObject(object);
		} finally {
			out.close();
		}
	}

	/**
	 * The object written by writeFiles to the private file name.
	 */
	public static Object readFiles(Context context, String name) throws IOException, ClassNotFoundException {
		FileInputStream fileIn = context.openFileInput(name);
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(fileIn);
		} catch (IOException e) {
			fileIn.close();
			throw e;
		}
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}

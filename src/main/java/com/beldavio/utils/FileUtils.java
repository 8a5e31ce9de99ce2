package com.beldavio.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * The app's folder on external storage and the files in it.
 */
public class FileUtils {

	/**
	 * Returns <external storage>/runner, or its sub-folder sub when sub isn't null, creating it;
	 * null when external storage isn't mounted or the folder can't be made.
	 */
	public static String makeDirectory(String sub) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), Global.resorceSaveSegmentPath);
		if (sub != null) {
			dir = new File(dir, sub);
		}
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	public static boolean isFileExists(String path) {
		return new File(path).exists();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/**
	 * Deletes the files in dir; nothing for null.
	 */
	public static void deleteFiles(String dir) {
		if (dir == null) {
			return;
		}
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * The file behind a picked picture: a file: Uri's path, or for a content: Uri its
	 * MediaStore.Images.Media.DATA column; null when there is none.
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}
}

/*
 * Runs on its own thread: it opens url, checks the declared length against the folder's usable
 * space, streams the body into a file named after the URL's last path segment, and reports to
 * uiHandler. msg starts as the failure result, so any exception leaves it at DOWNLOADUPDATEFAIL
 * after the partial file is deleted. Exactly one result message is sent, after the connection is
 * closed; progress messages come before it.
 */
package com.beldavio.utils;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK into <external storage>/segmentPath, sending PROGRESSUPDATE with the
 * percent done in arg1, then one result: DOWNLOADUPDATESUCCESS with the saved path in obj,
 * DOWNLOADUPDATEFAIL or NOTENOUGHSTORAGESPACE.
 */
public class UpdateThread extends Thread {
	private Handler uiHandler;
	private String url;
	private String segmentPath;

	public UpdateThread(Handler uiHandler, String url, String segmentPath) {
		this.uiHandler = uiHandler;
		this.url = url;
		this.segmentPath = segmentPath;
	}

	@Override
	public void run() {
		File dir = new File(Environment.getExternalStorageDirectory(), segmentPath);
		// Takes the text after the last slash: .../runner-1.1.apk gives runner-1.1.apk.
		File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));
		Message msg = Message.obtain();
		msg.what = Global.DOWNLOADUPDATEFAIL;
		HttpURLConnection con = null;
		try {
			dir.mkdirs();
			con = (HttpURLConnection) new URL(url).openConnection();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + con.getResponseCode());
			}
			// -1 when the server sends no length; that passes the space check and turns progress
			// reporting off in download.
			long length = con.getContentLengthLong();
			if (length > dir.getUsableSpace()) {
				msg.what = Global.NOTENOUGHSTORAGESPACE;
			} else {
				download(con.getInputStream(), file, length);
				msg.what = Global.DOWNLOADUPDATESUCCESS;
				msg.obj = file.getAbsolutePath();
			}
		} catch (Exception e) {
			Log.d("update download " + e.toString());
			file.delete();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		uiHandler.sendMessage(msg);
	}

	private void download(InputStream is, File file, long length) throws Exception {
		OutputStream os = new FileOutputStream(file);
		try {
			byte[] bs = new byte[4096];
			long done = 0;
			int len;
			while ((len = is.read(bs)) != -1) {
				os.write(bs, 0, len);
				done += len;
				if (length > 0) {
					Message progress = Message.obtain();
					progress.what = Global.PROGRESSUPDATE;
					// The long arithmetic avoids int overflow on large files before the cast:
					// 150000 of 300000 bytes gives 50. One progress message is sent per read, not
					// per percent.
					progress.arg1 = (int) (done * 100 / length);
					uiHandler.sendMessage(progress);
				}
			}
		} finally {
			os.close();
			is.close();
		}
	}
}

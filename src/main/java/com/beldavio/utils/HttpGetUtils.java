/*
 * Wraps HttpURLConnection for the app's two backend calls: getRequest reads a response body as
 * UTF-8 text, and postRequestUseFile sends a file's bytes as CSV to url_index plus uploadPath.
 * Both get their connection from open, which sets the same connect and read timeout, and move
 * bytes through copy. Both report failure only by their return value, "" or false, after logging,
 * and disconnect in finally whether they succeed or not. isOpenNetwork tells whether any network
 * is currently connected.
 */
package com.beldavio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.beldavio.application.LXApplication;
import com.velvefen.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state and the HTTP calls to the backend.
 */
public class HttpGetUtils {
	/** Where the location records go, below url_index. */
	private static final String uploadPath = "location/upload";
	/**
	 * Milliseconds, used as both the connect and the read timeout, so a silent server fails a call
	 * after about 10 s in either phase.
	 */
	private static final int timeout = 10000;

	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, so the null check turns
		// that case into false.
		return info != null && info.isConnected();
	}

	/**
	 * Returns the body as text, "" when the request fails.
	 */
	public static String getRequest(String url) {
		HttpURLConnection con = null;
		try {
			con = open(url);
			// Any status other than 200 gives "" without reading the body.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = con.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(is, body);
			is.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.d("get " + url + " " + e.toString());
			return "";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * POSTs the file's content to the upload address; true only on HTTP 200.
	 */
	public static boolean postRequestUseFile(String path) {
		HttpURLConnection con = null;
		try {
			String url = LXApplication.getAppInstance().getString(R.string.url_index) + uploadPath;
			con = open(url);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "text/csv; charset=UTF-8");
			OutputStream os = con.getOutputStream();
			InputStream is = new FileInputStream(path);
			try {
				// The file stream is closed in its own finally, so a failed copy still releases
				// the file before the outer catch returns false.
				copy(is, os);
			} finally {
				is.close();
			}
			os.close();
			// Asking for the status after closing the body is what waits for the server's answer
			// to the upload.
			return con.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Log.d("post " + path + " " + e.toString());
			return false;
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(timeout);
		con.setReadTimeout(timeout);
		return con;
	}

	private static void copy(InputStream is, OutputStream os) throws Exception {
		byte[] bs = new byte[1024];
		int len;
		while ((len = is.read(bs)) != -1) {
			os.write(bs, 0, len);
		}
	}
}

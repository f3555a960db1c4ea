/*
 * Builds a multipart/form-data body by hand and writes it straight to an HttpURLConnection: one
 * part per text parameter, then one file part, then the closing delimiter. Writing the body and
 * reading the status both block the calling thread, so this must run off the main thread, where
 * Android refuses network access. The result reaches the caller only through the listener, which
 * must not be null.
 */
package com.gallalia.gk.tools;

import android.util.Log;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * Uploads a file by HTTP multipart/form-data POST.
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";

	public interface OnUploadListener {
		void onUploadFinish(File file);

		void onUploadFailed(File file);
	}

	/**
	 * Posts params (may be null) as text fields and the file as the field "file" to url. The
	 * listener hears onUploadFinish on an HTTP 200 reply, otherwise onUploadFailed.
	 */
	public static void uploadFile(File file, String url, Map<String, String> params, OnUploadListener listener) {
		// A random boundary separates the parts. The same value goes into the Content-Type header
		// and into every delimiter below.
		String boundary = UUID.randomUUID().toString();
		// Multipart syntax needs CRLF line ends.
		String end = "\r\n";
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		FileInputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each text part is a delimiter line, a disposition header, a blank line, the
					// value and CRLF. For example, {"uid":"7"} with boundary B gives --B, the
					// name="uid" header, an empty line, then 7.
					out.write(("--" + boundary + end
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end + end
							+ entry.getValue() + end).getBytes("UTF-8"));
				}
			}
			// The file's own name goes in filename, and its bytes are sent untyped as
			// octet-stream.
			out.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end
					+ "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The leading CRLF ends the file bytes; "--B--" closes the whole body.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			conn.disconnect();
			// Only status 200 counts as success, so even 201 or 204 reports onUploadFailed.
			if (code == HttpURLConnection.HTTP_OK) {
				listener.onUploadFinish(file);
			} else {
				listener.onUploadFailed(file);
			}
		} catch (IOException e) {
			Log.e(TAG, "upload of " + file + " failed", e);
			listener.onUploadFailed(file);
		} finally {
			// After an exception partway through, these release whatever was opened. On the normal
			// path they repeat closes already done.
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Swallows close errors, so cleanup cannot replace the outcome already reported.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}
}

/*
 * The message starts with what=2 and changes to 1 only after a 200 reply body has been read
 * completely, so any exception or other status code reports failure. The body is written by hand
 * as one part named "file", followed by the closing boundary. strResult is set before the message
 * is sent, so the handler can read it with getStrResult. start() runs this on its own thread.
 */
package com.java.thread;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/*
 * 上传文件：以multipart/form-data方式把文件POST到指定的URL，
 * 成功时发送what=1（结果用getStrResult()读取），失败时发送what=2
 */
public class UploadUtil extends Thread {
	private File file;
	private String requestURL;
	private Handler handler;
	private String strResult = "";

	public UploadUtil(File file, String requestURL, Handler handler) {
		this.file = file;
		this.requestURL = requestURL;
		this.handler = handler;
	}

	public String getStrResult() {
		return strResult;
	}

	@Override
	public void run() {
		// Exactly one message is sent, after the try block, whether the upload succeeds or fails.
		Message msg = new Message();
		msg.what = 2;
		// A random UUID makes it unlikely that the boundary appears inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(35000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			in.close();
			// The CRLF ends the file part; the trailing "--" marks the last boundary of the body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();
			out.close();
			if (conn.getResponseCode() == 200) {
				InputStream body = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				while ((n = body.read(buf)) != -1)
					bytes.write(buf, 0, n);
				body.close();
				// The reply is decoded as UTF-8 whatever charset the server declares.
				strResult = bytes.toString("UTF-8");
				msg.what = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.sendMessage(msg);
	}
}

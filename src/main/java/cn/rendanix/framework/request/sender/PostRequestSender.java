/*
 * Writes a form POST body to a connection in two steps: setup sets the method and Content-Type,
 * then send writes the body and closes the stream. setup must run first, because it creates the
 * boundary only when files were added, and send checks that boundary to choose between a
 * URL-encoded body and multipart/form-data. Fields go out before files, each in the order it was
 * added.
 */
package cn.rendanix.framework.request.sender;

import cn.rendanix.framework.request.IRequest;
import cn.rendanix.framework.request.RequestData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 表单post；添加了文件时以 multipart/form-data 发送
 */
public class PostRequestSender implements IRequestSender {

	protected HttpURLConnection mHttpURLConnection;
	protected RequestData mRequestData;
	private String mBoundary;

	public PostRequestSender(IRequest<?> request, HttpURLConnection connection) {
		mHttpURLConnection = connection;
		mRequestData = request.getRequestData();
	}

	@Override
	public void setup() throws IOException {
		mHttpURLConnection.setRequestMethod("POST");
		mHttpURLConnection.setDoOutput(true);
		mHttpURLConnection.setUseCaches(false);
		if (mRequestData.getFiles().isEmpty()) {
			mHttpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
		} else {
			// Set only here; if it stays null, send takes the URL-encoded path.
			mBoundary = "----FormBoundary" + System.currentTimeMillis();
			mHttpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
		}
	}

	@Override
	public void send() throws IOException {
		OutputStream os = mHttpURLConnection.getOutputStream();
		if (mBoundary == null) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : mRequestData.getPostData().entrySet()) {
				// Fields {a: "1 2", b: null} become a=1+2&b=, since URLEncoder turns spaces into +
				// and null values are sent empty.
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
			os.write(form.toString().getBytes("UTF-8"));
		} else {
			for (Map.Entry<String, String> e : mRequestData.getPostData().entrySet()) {
				write(os, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
						+ (e.getValue() == null ? "" : e.getValue()) + "\r\n");
			}
			for (Map.Entry<String, String> e : mRequestData.getFiles().entrySet()) {
				File file = new File(e.getValue());
				String type = URLConnection.guessContentTypeFromName(file.getName());
				// Each file part names the field and the file's own name, with a type guessed from
				// that name, or application/octet-stream when none is known; a missing file throws
				// an IOException when it is opened just below.
				write(os, "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) os.write(buffer, 0, n);
				in.close();
				write(os, "\r\n");
			}
			// The trailing -- on the final boundary ends the multipart body.
			write(os, "--" + mBoundary + "--\r\n");
		}
		os.flush();
		os.close();
	}

	private static void write(OutputStream os, String text) throws IOException {
		os.write(text.getBytes("UTF-8"));
	}
}

/*
 * Runs requests on a shared pool of four daemon threads using HttpURLConnection and hands results
 * back on the main thread. sendRequest and requestSync both reset the request's fail data first.
 * They then call execute, which picks GET, form POST or JSON POST from RequestData and returns the
 * body as text, and let the request turn that text into its result with onDataFromServer. Any
 * exception from either step becomes a FailData through toFailData. Cancellation is checked only
 * at delivery on the main thread, so a cancelled request still completes its network call but its
 * callbacks are skipped.
 */
package cn.rendanix.framework.request;

import android.os.Handler;
import android.os.Looper;

import cn.rendanix.framework.request.sender.IRequestSender;
import cn.rendanix.framework.request.sender.JsonPostRequestSender;
import cn.rendanix.framework.request.sender.PostRequestSender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 默认请求代理：在线程池中用 HttpURLConnection 发送请求，结果在主线程回调
 */
public class DefaultRequestProxy implements IRequestProxy {

	/**
	 * Daemon threads do not keep the process alive; at most four requests run at once and the rest
	 * wait in the queue.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "request");
			t.setDaemon(true);
			return t;
		}
	});

	@Override
	public void prepareRequest(RequestBase request) {
		request.setFailData(null);
	}

	@Override
	public JsonData processOriginDataFromServer(RequestBase request, JsonData jsonData) {
		return jsonData;
	}

	@Override
	public void onRequestFail(RequestBase request, FailData fail) {
		request.setFailData(fail);
		request.onRequestFail(fail);
	}

	@Override
	public <T> void sendRequest(final IRequest<T> request) {
		prepare(request);
		// Created on the calling thread but bound to the main looper, so sendRequest can be called
		// from any thread.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Runnable deliver;
				try {
					// Parsing also runs here on the worker thread, so a parse error in
					// onDataFromServer is reported as a failure just like a network error.
					final T result = request.onDataFromServer(execute(request));
					deliver = new Runnable() {
						@Override
						public void run() {
							if (!isCancelled(request)) request.onRequestSuccess(result);
						}
					};
				} catch (Exception e) {
					final FailData fail = toFailData(e);
					deliver = new Runnable() {
						@Override
						public void run() {
							if (isCancelled(request)) return;
							// RequestBase failures go through onRequestFail above, so the FailData
							// is stored on the request before its own callback runs.
							if (request instanceof RequestBase) onRequestFail((RequestBase) request, fail);
							else request.onRequestFail(fail);
						}
					};
				}
				mainHandler.post(deliver);
			}
		});
	}

	@Override
	public <T> T requestSync(IRequest<T> request) {
		prepare(request);
		try {
			return request.onDataFromServer(execute(request));
		} catch (Exception e) {
			request.setFailData(toFailData(e));
			// A successful parse can also return null, so callers tell failure apart with
			// getFailData, which prepare cleared beforehand.
			return null;
		}
	}

	private void prepare(IRequest<?> request) {
		if (request instanceof RequestBase) prepareRequest((RequestBase) request);
	}

	private static boolean isCancelled(IRequest<?> request) {
		return request instanceof RequestBase && ((RequestBase) request).isCancelled();
	}

	private static FailData toFailData(Exception e) {
		e.printStackTrace();
		int type = FailData.ERROR_UNKNOWN;
		// MalformedURLException is an IOException, so it is tested first or it would count as a
		// network error. A missing URL therefore ends as ERROR_INPUT, while an HTTP status of 400
		// or more becomes ERROR_NETWORK.
		if (e instanceof MalformedURLException || e instanceof IllegalArgumentException) type = FailData.ERROR_INPUT;
		else if (e instanceof IOException) type = FailData.ERROR_NETWORK;
		return new FailData(type, e.getMessage());
	}

	/**
	 * 发送请求并返回服务器返回的文本：useJsonPost 时json post，usePost 或有文件时表单/multipart post，否则 GET
	 */
	private static String execute(IRequest<?> request) throws IOException {
		RequestData data = request.getRequestData();
		if (data.getRequestUrl() == null) throw new MalformedURLException("no request url");
		HttpURLConnection connection = (HttpURLConnection) new URL(data.getRequestUrl()).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			for (Map.Entry<String, String> header : data.getHeaders().entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			IRequestSender sender = null;
			// The sender runs after the headers are set, so a Content-Type it sets replaces one
			// from getHeaders. JSON post wins over usePost, and any added file forces a POST even
			// when usePost is false.
			if (data.isJsonPost()) sender = new JsonPostRequestSender(request, connection);
			else if (data.isPost() || !data.getFiles().isEmpty()) sender = new PostRequestSender(request, connection);
			if (sender != null) {
				sender.setup();
				sender.send();
			}
			int code = connection.getResponseCode();
			if (code >= 400) throw new IOException("HTTP " + code);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the server declares.
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}

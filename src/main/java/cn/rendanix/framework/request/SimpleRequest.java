/*
 * Turns the server text into a JsonData, then passes it through the proxy's
 * processOriginDataFromServer and the handler's processOriginData. Success and failure are
 * forwarded to the same handler.
 */
package cn.rendanix.framework.request;

/**
 * 通用请求：返回内容解析为JsonData，交由句柄处理
 */
public class SimpleRequest<T> extends RequestBase<T> {

	private final RequestDefaultHandler<T> mHandler;

	public SimpleRequest(RequestDefaultHandler<T> requestHandler) {
		mHandler = requestHandler;
	}

	@Override
	public T onDataFromServer(String data) {
		try {
			return processOriginDataFromServer(new JsonData(data));
		} catch (org.json.JSONException e) {
			// Rethrown unchecked so it leaves onDataFromServer, where toFailData maps it to
			// ERROR_UNKNOWN.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public T processOriginDataFromServer(JsonData data) {
		return mHandler.processOriginData(getProxy().processOriginDataFromServer(this, data));
	}

	@Override
	public void onRequestSuccess(T data) {
		mHandler.onRequestFinish(data);
	}

	@Override
	public void onRequestFail(FailData error) {
		mHandler.onRequestFail(error);
	}
}

/*
 * Base for requests that keeps their RequestData, their last FailData and a cancel flag, and sends
 * them through a proxy taken lazily from one shared DefaultRequestProxyFactory.
 */
package cn.rendanix.framework.request;

/**
 * 请求基类，请求经由代理(默认 DefaultRequestProxy)发送
 */
public abstract class RequestBase<T> implements IRequest<T> {

	private static final RequestProxyFactory sProxyFactory = new DefaultRequestProxyFactory();

	private final RequestData mRequestData = new RequestData();
	private FailData mFailData;
	private IRequestProxy mProxy;
	/**
	 * Volatile because cancelRequest may run on any thread while the main thread reads the flag at
	 * delivery.
	 */
	private volatile boolean mCancelled = false;

	protected IRequestProxy getProxy() {
		if (mProxy == null) mProxy = sProxyFactory.createProxyForRequest(this);
		return mProxy;
	}

	@Override
	public T requestSync() {
		// Starting a request clears an earlier cancel, so cancelRequest only affects a request
		// that has already been sent.
		mCancelled = false;
		return getProxy().requestSync(this);
	}

	@Override
	public void send() {
		mCancelled = false;
		getProxy().sendRequest(this);
	}

	@Override
	public void cancelRequest() {
		mCancelled = true;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	@Override
	public RequestData getRequestData() {
		return mRequestData;
	}

	@Override
	public RequestBase setFailData(FailData data) {
		mFailData = data;
		return this;
	}

	@Override
	public FailData getFailData() {
		return mFailData;
	}
}

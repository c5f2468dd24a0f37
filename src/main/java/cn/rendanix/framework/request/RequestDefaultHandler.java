package cn.rendanix.framework.request;

/**
 * 请求接口的基本实现
 * @param <T>
 */
public abstract class RequestDefaultHandler<T> implements RequestHandler<T> {
	
	/**
	 * 接口名字
	 */
	private String method;
	/**
	 * 标记
	 */
	private Object tag;
	
	
	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}
	/**
	 * @param method the method to set
	 */
	public void setMethod(String method) {
		this.method = method;
	}
	/**
	 * @return the tag
	 */
	public Object getTag() {
		return tag;
	}
	/**
	 * @param tag the tag to set
	 */
	public void setTag(Object tag) {
		this.tag = tag;
	}

	public RequestDefaultHandler() {
	}
	

	/**
	 * @param method
	 * @param tag
	 */
	public RequestDefaultHandler(String method, Object tag) {
		setMethod(method);
		setTag(tag);
	}
	
	/**
	 * Failures are ignored unless a subclass overrides this; processOriginData and onRequestFinish
	 * are still left to subclasses.
	 */
	@Override
	public void onRequestFail(FailData data) {
	}
}

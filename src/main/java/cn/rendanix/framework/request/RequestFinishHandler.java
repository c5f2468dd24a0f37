package cn.rendanix.framework.request;

/**
 * 请求结束后执行句柄
 * 
 *
 * @param <T>
 */
public interface RequestFinishHandler<T> {

	/**
	 * 请求完成
	 * @param data
	 */
	public void onRequestFinish(T data);
}

package cn.rendanix.framework.request;

/**
 * 请求句柄
 * 
 *
 * @param <T>
 */
public interface RequestHandler<T> extends RequestFinishHandler<T> {
	
	/**
	 * 预处理请求返回的原始的数据
	 * @param jsonData
	 * @return
	 */
	public T processOriginData(JsonData jsonData);

	/**
	 * 请求失败
	 * @param fail
	 */
	public void onRequestFail(FailData fail);

}

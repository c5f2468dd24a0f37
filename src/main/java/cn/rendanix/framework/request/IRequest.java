package cn.rendanix.framework.request;

/**
 * 网络请求接口
 * 
 */
public interface IRequest<T> {
	
	/**
	 * 同步发送请求
	 * @return
	 */
	public T requestSync();
	
	/**
	 * 异步发送请求
	 */
	public void send();
	
	/**
	 * 处理从服务器返回的原始数据
	 * @param data
	 * @return
	 */
	public T onDataFromServer(String data);

	/**
	 * 处理从服务器返回的原始数据
	 * @param data
	 * @return
	 */
	public T processOriginDataFromServer(JsonData data);


	/**
	 * 请求成功
	 * @param data
	 */
	public void onRequestSuccess(T data);
	
	/**
	 * 请求失败
	 * @param error
	 */
	public void onRequestFail(FailData error);
	

	/**
	 * 取消请求
	 */
	public void cancelRequest();

	/**
	 * 获取请求数据
	 * @return
	 */
	public RequestData getRequestData();
	
	/**
	 * 设置请求失败时，显示的提示文字
	 */
	public RequestBase setFailData(FailData data);

	/**
	 * 获取请求失败时，显示的提示文字
	 * @return
	 */
	public FailData getFailData();
}

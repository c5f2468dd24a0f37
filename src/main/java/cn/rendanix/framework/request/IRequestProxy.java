package cn.rendanix.framework.request;

/**
 * 请求代理，
 * 主要是为了每个请求能够自定义不同的处理方式
 * 
 */
public interface IRequestProxy {

	/**
	 * 请求准备
	 * @param request
	 */
	public void prepareRequest(RequestBase request);
	

	/**
	 * 预处理请求返回的数据
	 * @param request
	 * @param jsonData
	 * @return
	 */
	public JsonData processOriginDataFromServer(RequestBase request, JsonData jsonData);
	
	
	/**
	 * 请求失败
	 * @param request
	 * @param fail
	 */
	public void onRequestFail(RequestBase request, FailData fail);


	/**
	 * 发送请求
	 * @param request
	 */
	public <T> void sendRequest(IRequest<T> request);
	
	
	/**
	 * 同步发送请求
	 * @param request
	 */
	public <T> T requestSync(IRequest<T> request);
}

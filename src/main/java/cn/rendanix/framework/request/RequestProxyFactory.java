package cn.rendanix.framework.request;

/**
 * 请求代理工厂
 * 
 *
 */
public interface RequestProxyFactory {

	/**
	 * 获取请求代理实体
	 * @return
	 */
	public IRequestProxy createProxyForRequest(IRequest request);
}

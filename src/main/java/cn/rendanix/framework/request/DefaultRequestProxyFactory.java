/*
 * Hands every request the same DefaultRequestProxy, which keeps no per-request state of its own.
 */
package cn.rendanix.framework.request;

/**
 * 默认代理工厂，所有请求共用一个 DefaultRequestProxy
 */
public class DefaultRequestProxyFactory implements RequestProxyFactory {

	private static final IRequestProxy sProxy = new DefaultRequestProxy();

	@Override
	public IRequestProxy createProxyForRequest(IRequest request) {
		return sProxy;
	}
}

/*
 * Request handler whose preprocessing returns the JSON data it receives, unchanged.
 */
package cn.rendanix.framework.request;

/**
 * json类数据请求句柄
 * 
 *
 */
public abstract class RequestJsonHandler extends RequestDefaultHandler<JsonData> {

	@Override
	public JsonData processOriginData(JsonData jsonData) {
		return jsonData;
	}
	
}

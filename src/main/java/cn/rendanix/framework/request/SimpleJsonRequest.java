/*
 * String request that hands the server's raw text back unchanged. The constructor taking a URL and
 * params also switches the request to a JSON POST body.
 */
package cn.rendanix.framework.request;

import java.util.Map;

/**
 * json类数据请求
 * 
 *
 */
public class SimpleJsonRequest extends SimpleRequest<String>{

	@Override
	public String onDataFromServer(String data) {
		return data;
	}

	public SimpleJsonRequest(RequestDefaultHandler<String> requestHandler) {
		super(requestHandler);
	}
	
	public SimpleJsonRequest(String url, Map<String, Object> params, RequestDefaultHandler<String> requestHandler) {
		super(requestHandler);
		getRequestData().setRequestUrl(url);
		getRequestData().useJsonPost(true);
        // With null params the JSON body is left empty.
        if (params != null)
            getRequestData().addJsonData(params);
	}

}

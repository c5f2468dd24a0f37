/*
 * Collects everything a request sends: URL, headers, form fields, files and an optional JSON body.
 * DefaultRequestProxy's execute reads the flags to pick the method: jsonPost takes priority over
 * post, and any file forces a POST. The getters return the live maps. LinkedHashMap keeps entries
 * in the order added, so headers and form parts go out in that order, and a repeated key replaces
 * its value in place.
 */
package cn.rendanix.framework.request;

import com.alibaba.fastjson.JSON;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求数据：地址、请求头、表单/文件/json内容
 */
public class RequestData {

	private String requestUrl;
	private boolean jsonPost = false;
	private boolean post = false;
	/**
	 * Null until addJsonData is first called; later calls merge into the same map.
	 */
	private Map<String, Object> jsonData;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final Map<String, String> postData = new LinkedHashMap<String, String>();
	private final Map<String, String> files = new LinkedHashMap<String, String>();

	public void setRequestUrl(String url) {
		requestUrl = url;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	/**
	 * 以json作为请求体
	 */
	public void useJsonPost(boolean use) {
		jsonPost = use;
	}

	public boolean isJsonPost() {
		return jsonPost;
	}

	/**
	 * 以表单(有文件时为multipart)方式post
	 */
	public void usePost(boolean use) {
		post = use;
	}

	public boolean isPost() {
		return post;
	}

	public void addJsonData(Map<String, Object> data) {
		if (jsonData == null) jsonData = new LinkedHashMap<String, Object>();
		jsonData.putAll(data);
	}

	public Map<String, Object> getJsonData() {
		return jsonData;
	}

	public String getPostJsonString() {
		return JSON.toJSONString(jsonData);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void addPostData(String key, String value) {
		postData.put(key, value);
	}

	public Map<String, String> getPostData() {
		return postData;
	}

	/**
	 * 上传文件
	 * @param field 表单字段名
	 * @param path 文件路径
	 */
	public void addFile(String field, String path) {
		files.put(field, path);
	}

	public Map<String, String> getFiles() {
		return files;
	}
}

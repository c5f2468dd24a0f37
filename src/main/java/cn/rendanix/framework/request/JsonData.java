/*
 * Server reply parsed as a JSON object; text that is not a JSON object throws JSONException.
 */
package cn.rendanix.framework.request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回的json对象
 */
public class JsonData extends JSONObject {

	public JsonData(String json) throws JSONException {
		super(json);
	}
}

/*
 * Gives every entity a toJson method that serializes the whole object with fastjson.
 */
package cn.rendanix.framework.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 实体基类
 * 
 */
public class BaseEntity {

	public String toJson() {
		return JSONObject.toJSONString(this);
	}
}

/*
 * Holds a server response envelope of codes, messages and a raw JSON payload string in ret_data,
 * and turns that payload into typed objects. Setting ret_code also sets the success flag, so
 * callers read getIsSuccess() rather than comparing codes. The readers that take a key (toObject
 * and toArray with a key, getInt, getString) parse ret_data into a JSONObject on first use and
 * reuse it on later calls. The readers without a key parse ret_data again on each call.
 */
package cn.rendanix.framework.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonResult {
    private int err_code;
    private int ret_code;
    private String ret_message;
    private String ret_err_message;
    private String ret_data;
    /**
     * Only setRet_code changes this flag, so it stays false until that setter runs.
     */
    private boolean isSuccess = false;

    /**
     * @return the err_code
     */
    public int getErr_code() {
        return err_code;
    }

    /**
     * @param err_code the err_code to set
     */
    public void setErr_code(int err_code) {
        this.err_code = err_code;
    }

    /**
     * @return the ret_code
     */
    public int getRet_code() {
        return ret_code;
    }

    /**
     * @param ret_code the ret_code to set
     */
    public void setRet_code(int ret_code) {
        this.ret_code = ret_code;
        // For example, ret_code 0 gives true and -1 gives false; err_code never affects the flag.
        isSuccess = (ret_code == 0);
    }

    /**
     * @return the ret_message
     */
    public String getRet_message() {
        return ret_message;
    }

    /**
     * @param ret_message the ret_message to set
     */
    public void setRet_message(String ret_message) {
        this.ret_message = ret_message;
    }

    /**
     * @return the ret_err_message
     */
    public String getRet_err_message() {
        return ret_err_message;
    }

    /**
     * @param ret_err_message the ret_err_message to set
     */
    public void setRet_err_message(String ret_err_message) {
        this.ret_err_message = ret_err_message;
    }

    /**
     * @return the ret_data
     */
    public String getRet_data() {
        return ret_data;
    }

    /**
     * @param ret_data the ret_data to set
     */
    public void setRet_data(String ret_data) {
        this.ret_data = ret_data;
    }


    public boolean getIsSuccess() {
        return isSuccess;
    }

    /**
     * Builds a failure result: ret_code -1 makes getIsSuccess() false, the message goes into both
     * message fields, and there is no payload.
     */
    public static JsonResult createError(int err_code, String errorMsg) {
        JsonResult json = new JsonResult();
        json.setErr_code(err_code);
        json.setRet_code(-1);
        json.setRet_err_message(errorMsg);
        json.setRet_message(errorMsg);
        json.setRet_data(null);
        return json;
    }


    /**
     * Parsed form of ret_data shared by all readers that take a key; it is null until the first of
     * them runs.
     */
    private JSONObject retJsonObject;

    public <T> T toObject(Class<T> clazz) {
        return toObject(null, clazz);
    }

    /**
     * With a non-empty key, reads that field from the cached object; with a null or empty key,
     * maps the whole ret_data onto clazz.
     */
    public <T> T toObject(String key, Class<T> clazz) {
        T result = null;
        if (!TextUtils.isEmpty(key)) {
            if (retJsonObject == null) retJsonObject = JSON.parseObject(ret_data);
            result = retJsonObject.getObject(key, clazz);
        } else {
            result = JSON.parseObject(ret_data, clazz);
        }
        return result;
    }


    public <T> List<T> toArray(Class<T> clazz) {
        return toArray(null, clazz);
    }

    public <T> List<T> toArray(String key, Class<T> clazz) {
        List<T> result = null;
        if (!TextUtils.isEmpty(key)) {
            if (retJsonObject == null) retJsonObject = JSON.parseObject(ret_data);
            // A missing key leaves result null rather than an empty list; a present key converts
            // each element to clazz, keeping array order.
            if (retJsonObject.containsKey(key)) {
                JSONArray array = retJsonObject.getJSONArray(key);
                result = new ArrayList<T>();
                for (int i = 0, j = array.size(); i < j; i++) {
                    result.add(array.getObject(i, clazz));
                }
            }
        } else {
            result = JSON.parseArray(ret_data, clazz);
        }
        return result;
    }

    public int getInt(String key) {
        if (retJsonObject == null) retJsonObject = JSON.parseObject(ret_data);
        // A missing key returns 0, which cannot be told apart from a stored 0.
        return retJsonObject.containsKey(key) ? retJsonObject.getIntValue(key) : 0;
    }

    public String getString(String key) {
        if (retJsonObject == null) retJsonObject = JSON.parseObject(ret_data);
        // A missing key returns null.
        return retJsonObject.containsKey(key) ? retJsonObject.getString(key) : null;
    }

}

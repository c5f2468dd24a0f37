/*
 * Sends a JSON request to the app's service base URL and reports every outcome through one
 * IRequestComplted callback. send builds the URL, passes the callback to a RequestDefaultHandler
 * as its tag, adds platform, device and token headers, then sends. A reply with text is parsed
 * into a JsonResult. Empty replies and network failures become error JsonResults with a localized
 * message, so the caller always gets a result object along with the method name it asked for.
 */
package cn.obsavo.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.rendanix.framework.model.JsonResult;
import cn.rendanix.framework.request.FailData;
import cn.rendanix.framework.request.JsonData;
import cn.rendanix.framework.request.RequestDefaultHandler;
import cn.rendanix.framework.request.SimpleJsonRequest;
import cn.obsavo.main.R;
import cn.obsavo.model.UserView;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.Map;

public class RequestUtility {

    public interface IRequestComplted {
        public void onComplted(String method, JsonResult jo);
    }

    public static void send(final Context context, String ServiceName, final String method, Map<String, Object> params, final IRequestComplted handler) {
        // The path is base/ServiceName/method; for example, ServiceName "User" and method "Login"
        // give Constant.URL_app_services followed by "/User/Login".
        String url = String.format("%s/%s/%s", Constant.URL_app_services, ServiceName, method);

        SimpleJsonRequest jsonRequest = new SimpleJsonRequest(url, params,
                new RequestDefaultHandler<String>(method, handler) {
                    @Override
                    public String processOriginData(JsonData json) {
                        return null;
                    }

                    @Override
                    public void onRequestFinish(String r) {
                        IRequestComplted handler = (IRequestComplted) getTag();    // 获取tag对象，这个是构造参数传进来的
                        JsonResult jo;
                        // An empty or null reply is not parsed; it becomes error code 100 with the
                        // generic request_faild message.
                        if (TextUtils.isEmpty(r)) {
                            jo = JsonResult.createError(100, context.getString(R.string.request_faild));
                        } else {
                            jo = JSONObject.parseObject(r, JsonResult.class);
                        }

                        handler.onComplted(getMethod(), jo);
                    }

                    @Override
                    public void onRequestFail(FailData failData) {
                        super.onRequestFail(failData);
                        IRequestComplted handler = (IRequestComplted) getTag();
                        String msg = context.getString(R.string.request_faild);
                        // Error types other than the three listed keep the generic message. The
                        // error type itself becomes the result's error code.
                        if (failData.getErrorType() == FailData.ERROR_UNKNOWN) {
                            msg = context.getString(R.string.NET_ERROR_UNKNOWN);
                        } else if (failData.getErrorType() == FailData.ERROR_NETWORK) {
                            msg = context.getString(R.string.NET_ERROR_NETWORK);
                        } else if (failData.getErrorType() == FailData.ERROR_INPUT) {
                            msg = context.getString(R.string.NET_ERROR_INPUT);
                        }

                        handler.onComplted(getMethod(), JsonResult.createError(failData.getErrorType(), msg));
                    }
                });

        jsonRequest.getRequestData().addHeader("PlatForm", "Android");
        // Both headers share one try block, so if encoding the device model throws, the Token
        // header is skipped too, but the request is still sent.
        try {
            jsonRequest.getRequestData().addHeader("PlatFormDesc", URLEncoder.encode(Build.MODEL, "utf-8"));
            jsonRequest.getRequestData().addHeader("Token", URLEncoder.encode(UserView.getInstance().getToken(), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        jsonRequest.send();
    }
}

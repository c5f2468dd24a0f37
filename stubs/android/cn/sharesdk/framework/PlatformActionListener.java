// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework), a sharing service this
// app can't use here.
package cn.sharesdk.framework;

import java.util.HashMap;

/** How a share ended. */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}

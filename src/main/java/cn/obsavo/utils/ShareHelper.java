/*
 * Opens a share dialog with a title, text, image and link.
 */
package cn.obsavo.utils;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

/**
 * 分享工具
 */
public class ShareHelper {

    /**
     * 显示分享面板
     */
    public static void showShare(Context context, String title, String shareText, String imageURL, String url, final PlatformActionListener platformActionListener) {
        // Initialises the SDK with the given context on every call, before the share panel is
        // built.
        ShareSDK.initSDK(context);
        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        // The same url serves as both the title link and the shared link.
        oks.setTitleUrl(url);
        oks.setText(shareText);

        // A null listener means no callback is registered. The five-argument overload always
        // passes null.
        if (null != platformActionListener) {
            oks.setCallback(platformActionListener);
        }

        oks.setImageUrl(imageURL);

        oks.setUrl(url);
        // 启动分享
        oks.show(context);
    }

    public static void showShare(Context context, String title, String shareText, String imageURL, String url) {
        showShare(context, title, shareText, imageURL, url, null);
    }

}

// Stand-in for ShareSDK (cn.sharesdk.framework), a sharing service this app can't use here: no
// platform apps, keys or servers; OnekeyShare hands the text to Android's own share sheet.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** The service needs no set-up here: there are no platform keys to register. */
    public static void initSDK(Context context) {
    }
}

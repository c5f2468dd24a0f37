package cn.obsavo.utils;

import android.content.Context;

public class AppHelper {

    /**
     * 应用版本名(清单中的 versionName)，取不到时返回空字符串
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

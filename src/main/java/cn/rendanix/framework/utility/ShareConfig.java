/*
 * Stores strings and ints in a private preferences file named ShareConfig. A missing key reads as
 * an empty string or zero, so it cannot be told apart from a stored empty value.
 */
package cn.rendanix.framework.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在 SharedPreferences 中的配置
 */
public class ShareConfig {

	private final SharedPreferences preferences;

	public ShareConfig(Context context) {
		preferences = context.getSharedPreferences("ShareConfig", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return preferences.getString(key, "");
	}

	public void setString(String key, String value) {
		// commit writes before returning, blocking the calling thread.
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}
}

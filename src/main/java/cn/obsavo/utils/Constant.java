/*
 * Shared static settings for the app: a cache path, service endpoints and two notification keys.
 */
package cn.obsavo.utils;

public class Constant {
	// 服务相关
	public static final int guidVersion = 0;

	public static final String cachePath = "/glide";
	public static final String URL_app_setting = "http://www.vendor.example:12345/version.xml";

	/**
	 * Not final, so it can be reassigned at runtime. RequestUtility.send reads it on every call to
	 * build the request URL.
	 */
	public static String URL_app_services = "https://api.service.example/Api";

	/**
	 * These are String.format templates: URL_NEWS takes a string through %s and URL_COURSE an
	 * integer through %d.
	 */
	public static String URL_NEWS = "https://www.service.example/news/%s.html";

	public static String URL_COURSE = "https://www.service.example/course/%d.html";

	public static String URL_UPLOAD = "https://www.service.example/FileUpLoad/uploadImage";

	public static String URL_LOGO_ICON = "https://www.service.example/logo.png";

	public static final String NOTIFY_TO_READER = "NOTIFY_TO_READER";
	public static final String NOTIFY_TO_UNIVERSITY = "NOTIFY_TO_UNIVERSITY";

}

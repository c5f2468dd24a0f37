/*
 * Holds the kind and message of a failed request as an immutable pair; the message is the
 * exception's own message and may be null.
 */
package cn.rendanix.framework.request;

/**
 * 请求失败信息
 */
public class FailData {

	public static final int ERROR_UNKNOWN = 0;
	public static final int ERROR_INPUT = 1;
	public static final int ERROR_NETWORK = 2;

	private final int errorType;
	private final String errorMessage;

	public FailData(int errorType, String errorMessage) {
		this.errorType = errorType;
		this.errorMessage = errorMessage;
	}

	/**
	 * @return 0 未知错误, 1 输入错误, 2 网络错误
	 */
	public int getErrorType() {
		return errorType;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

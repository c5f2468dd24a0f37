package cn.rendanix.framework.request.sender;

import java.io.IOException;

/**
 * Call setup before send, since send may open the connection's output stream.
 */
public interface IRequestSender {
	/**
	 * 初始化
	 * @throws IOException
	 */
	public void setup() throws IOException;

	/**
	 * 发送
	 * @throws IOException
	 */
	public void send() throws IOException;
}

/*
 * POST sender that marks the body as JSON and writes the request's JSON string to the connection's
 * output stream.
 */
package cn.rendanix.framework.request.sender;

import cn.rendanix.framework.request.IRequest;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

public class JsonPostRequestSender extends PostRequestSender {

	public JsonPostRequestSender(IRequest<?> request, HttpURLConnection httpURLConnection) {
		super(request, httpURLConnection);
	}

	@Override
	public void setup() throws IOException {
		super.setup();
		// This is set after the parent setup, so it replaces any Content-Type that the parent
		// applied.
		mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
	}
	
	@Override
	public void send() throws IOException {
		// With null or empty JSON data, nothing is written to the output stream.
		if(mRequestData.getJsonData() != null && mRequestData.getJsonData().size() > 0){
			OutputStreamWriter streamWriter = new OutputStreamWriter(mHttpURLConnection.getOutputStream());
			streamWriter.write(mRequestData.getPostJsonString());
			streamWriter.flush();
			streamWriter.close();
		}
	}
}

package dranerio.citycinema.ui.http;

import org.apache.http.HttpEntity;

/**
 * The app's HTTP client: loopj's client, plus the form entity that gcm/ServerUtilities posts
 * through its own Apache client.
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {

	public HttpEntity paramsToEntity(com.loopj.android.http.RequestParams params) {
		return params == null ? null : params.getEntity();
	}
}

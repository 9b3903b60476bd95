package dranerio.citycinema.ui.http;

import java.io.InterruptedIOException;

/**
 * The app's response handler: loopj's handler, except that a timed-out request fails with the
 * content "STO", which every onFailure in the app checks for.
 */
public class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public static final String TIMEOUT = "STO";

	@Override
	protected void sendFailureMessage(Throwable error, String content) {
		super.sendFailureMessage(error, isTimeout(error) ? TIMEOUT : content);
	}

	/** loopj reports a connection that timed out on every retry here, with the timeout as cause. */
	@Override
	protected void sendFailureMessage(Throwable error, byte[] responseBody) {
		if (isTimeout(error)) {
			sendFailureMessage(error, TIMEOUT);
		} else {
			super.sendFailureMessage(error, responseBody);
		}
	}

	private static boolean isTimeout(Throwable error) {
		for (Throwable t = error; t != null; t = t.getCause()) {
			if (t instanceof InterruptedIOException) {
				return true;
			}
		}
		return false;
	}
}

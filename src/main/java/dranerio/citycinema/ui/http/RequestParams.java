package dranerio.citycinema.ui.http;

/**
 * The app's request parameters: loopj's form parameters (every call sends its payload as "d").
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}

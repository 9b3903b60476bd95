/*
 * Holds app-wide constants: the GCM API key, sender ID and server URL, an intent extra name, a
 * preferences file name and a Play Services request code.
 */
package dranerio.citycinema.ui.utils;

public class Config {

    public static final String GCM_API_KEY = "YOUR_GCM_API_KEY_HERE";
	
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID_HERE";

    /**
     * GCM App Engine URL
     */
    public static final String GCM_SERVER_URL = "https://YOUR_GCM_APP_ID_HERE.appspot.com";

    public static final String EXTRA_MESSAGE = "message";

    public static final String PREFERENCES = "dranerio.citycinema.ui.utils";

    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
}

/*
 * Points the GCM library's broadcast receiver at the GCMIntentService class in this package, so
 * incoming messages are handed to that service.
 */
package dranerio.citycinema.ui.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMRedirectedBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "dranerio.citycinema.ui.gcm.GCMIntentService";
    }
}

package dranerio.citycinema.ui.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import dranerio.citycinema.ui.utils.LogUtils;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Sends updates about the user's favorites to the backend over HTTP. The updates are received
 * over an Intent and processed after a delay, so that repeated identical requests are merged.
 */
public class FavoriteService extends Service {

    private static final String TAG = LogUtils.makeLogTag(FavoriteService.class);

    public static final String EXTRA_FAVORITE_TYPE = "EXTRA_FAVORITE_TYPE";

    public static final String EXTRA_FAVORITE_VALUE = "EXTRA_FAVORITE_VALUE";

    public static final String EXTRA_FAVORITE_STATUS = "EXTRA_FAVORITE_STATUS";

    // Delay before processing incoming updates.
    private static final int SCHEDULE_UPDATE_DELAY_MILLIS = 5000;

    private volatile ServiceHandler mServiceHandler;

    private volatile Looper mServiceLooper;

    /**
     * Guarded by its own monitor. Filled on the main thread by onStartCommand and drained on the
     * handler thread.
     */
    private final LinkedList<Intent> mScheduleUpdates = new LinkedList<Intent>();

    /** Start id of the newest intent queued; guarded by mScheduleUpdates. */
    private int mLastStartId;




        /**
         * Buffer of type, value, device ID and status, in the order Urls.updateFavorite receives
         * them. It is overwritten before each post, on the handler thread only.
         */
        String arr[]=new String[4];



        /**
         * Sends arr once more with whatever values the last fill left in it. Failures are only
         * logged.
         */
        private void notifyGcmDevices()
        {
            try {

                LogUtils.LOGD(TAG, "inside async task");

                post(getApplicationContext(), arr);


            } catch (IOException e) {

                LogUtils.LOGD(TAG, "Unable to post favorite items", e);
            }
        }





        @Override
        public void onCreate() {
            super.onCreate();
            // Posts run on this thread's looper, so the blocking HTTP calls stay off the main
            // thread.
            HandlerThread thread = new HandlerThread(FavoriteService.class.getSimpleName());
            thread.start();
            mServiceLooper = thread.getLooper();
            mServiceHandler = new ServiceHandler(mServiceLooper);
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Reset the timer on every intent received.
            mServiceHandler.removeMessages(0);
            // Each new intent pushes the flush back, so intents at 0 s and 3 s are sent together
            // at about 8 s.
            mServiceHandler.sendEmptyMessageDelayed(0, SCHEDULE_UPDATE_DELAY_MILLIS);

            // if the same request is already queued, remove it so that the new one is pushed
            String typeid = intent.getStringExtra(EXTRA_FAVORITE_TYPE);
            String typevalue = intent.getStringExtra(EXTRA_FAVORITE_VALUE);
            String typestatus = intent.getStringExtra(EXTRA_FAVORITE_STATUS);
            // A match needs type, value and status all equal. The older copy is dropped and the
            // new intent goes to the tail.
            // A copy of its own, as the handler thread fills and posts the service's buffer.
            String arr[] = new String[4];
            synchronized (mScheduleUpdates) {
                Iterator<Intent> reqSearch = mScheduleUpdates.iterator();
                while (reqSearch.hasNext()) {
                    Intent reqObj = reqSearch.next();

                    arr[0]=intent.getStringExtra(EXTRA_FAVORITE_TYPE);
                    arr[1]=intent.getStringExtra( EXTRA_FAVORITE_VALUE);
                    arr[2] = Utils.getDeviceID(getApplicationContext());
                    arr[3]=intent.getStringExtra( EXTRA_FAVORITE_STATUS);

                    // All three extras must be non-null once the queue holds anything, or equals
                    // throws here.
                    if(typeid.equals(reqObj.getStringExtra(EXTRA_FAVORITE_TYPE)) && typevalue.equals(reqObj.getStringExtra(EXTRA_FAVORITE_VALUE)) && typestatus.equals(reqObj.getStringExtra(EXTRA_FAVORITE_STATUS))){
                        reqSearch.remove();

                    }
                }
                mScheduleUpdates.add(intent);
                mLastStartId = startId;
            }


            // If the process is killed, the system redelivers the intent and the update is queued
            // again.
            return START_REDELIVER_INTENT;
        }

        @Override
        public void onDestroy() {
            // Ends the handler thread, and a delayed flush still pending is dropped with it.
            mServiceLooper.quit();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        void processPendingScheduleUpdates() {
            try {
                List<Intent> scheduleUpdates = new ArrayList<Intent>();
                // Copy then clear under the lock, so intents arriving during the slow posts go
                // into the emptied queue and are seen by handleMessage.
                synchronized (mScheduleUpdates) {
                    scheduleUpdates.addAll(mScheduleUpdates);
                    mScheduleUpdates.clear();
                }

                for (Intent intent : scheduleUpdates) {
                    arr[0]=intent.getStringExtra(EXTRA_FAVORITE_TYPE);
                    arr[1]=intent.getStringExtra( EXTRA_FAVORITE_VALUE);
                    arr[2] = Utils.getDeviceID(getApplicationContext());
                    arr[3]=intent.getStringExtra( EXTRA_FAVORITE_STATUS);

                    // A failing post does not stop the rest, because post logs the error and
                    // returns.
                    post(getApplicationContext(), arr);

                }


            } catch (IOException ie) {
                LogUtils.LOGE(TAG, "Error processing schedule update", ie);
            }
        }


        /**
         * Sends one blocking GET built by Urls.updateFavorite from params. Every exception,
         * including the non-200 one below, is caught and logged here, so nothing is thrown to
         * callers.
         */
        private static void post(Context context,String... params)throws IOException
        {
            try {
                // send the data to the backend
                HttpParams httpParams = new BasicHttpParams();

                LogUtils.LOGD(TAG, Urls.updateFavorite(context, params));
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(Urls.updateFavorite(context, params));
                // execute the request
                HttpResponse response = client.execute(get);

                int status = response.getStatusLine().getStatusCode();

                if (status != HttpStatus.SC_OK) {
                    client.getConnectionManager().shutdown();
                    throw new IOException("Post failed with error code " + status);
                }

                HttpEntity responseEntity = response.getEntity();
                // Reads the body to the end, which releases the connection. The content itself is
                // not used.
                EntityUtils.toString(responseEntity);
                client.getConnectionManager().shutdown();

            }
            catch (Exception e) {

                LogUtils.LOGD(TAG, "Post failed with exception", e);
            }

        }


    /**
     * Runs on the HandlerThread looper. Message 0 is the only one sent, and it means flush the
     * queue.
     */
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            processPendingScheduleUpdates();
            // Updates queued while posting keep the service alive for another round.
            int numRemainingUpdates;
            int lastStartId;
            synchronized (mScheduleUpdates) {
                numRemainingUpdates = mScheduleUpdates.size();
                lastStartId = mLastStartId;
            }

            // If there are no more pending schedule updates, we shut ourselves down.
            if (numRemainingUpdates == 0 ) {
                notifyGcmDevices();
                // Stopping the service leads to onDestroy, which quits the looper. It stops only if
                // no intent has been started since the check above; a later one keeps it running.
                stopSelf(lastStartId);
            } else {
                // Restart the delay so the late updates are batched the same way as the first
                // ones.
                removeMessages(0);
                sendEmptyMessageDelayed(0, SCHEDULE_UPDATE_DELAY_MILLIS);
            }
        }
    }
}

/*
 * Turns a venue announcement push into a status-bar notification carrying the message text, with a
 * tap leading to SplashScreenActivity. Each execute overload logs the title and calls
 * displayNotification; the image URL is handed on but not read there.
 */
package dranerio.citycinema.ui.gcm.command;

import static dranerio.citycinema.ui.utils.LogUtils.LOGI;
import static dranerio.citycinema.ui.utils.LogUtils.makeLogTag;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import dranerio.citycinema.ui.R;
import dranerio.citycinema.ui.SplashScreenActivity;
import dranerio.citycinema.ui.gcm.GCMCommand;
import dranerio.citycinema.ui.utils.WakeLocker;

public class VenueAnnouncementCommand extends GCMCommand
{
	private static final String TAG = makeLogTag("VenueAnnouncementCommand");

	@Override
	public void execute(Context context, String title, String message)
	{
		LOGI(TAG, "Received GCM message: " + title);

		displayNotification(context, message, null);
	}

	@Override
	public void execute(Context context, String title, String message, String imageURL)
	{
		LOGI(TAG, "Received GCM message: " + title);

		displayNotification(context, message, imageURL);
	}

	/**
	 * Displays a notification for the given message.
	 * <p>
	 * 
	 * @param context
	 *            application context.
	 * @param message
	 *            message received from GCM.
	 * @param imageURL
	 *            image URL associated with the message (currently unused).
	 */
	private void displayNotification(Context context, String message, String imageURL)
	{
		try
		{
			LOGI(TAG, "Displaying notification: " + message);
			// Uses whatever sound the user has set as the default for notifications.
			Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Id 1 is shared with MovieAnnouncementCommand, so only the latest announcement of
			// either kind stays visible.
			int NOTIFICATION_ID = 1;
			// The launcher icon is decoded again on every notification and shown as the large
			// icon.
			Bitmap bitmapimage = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			// The notification's title comes from a string resource, not from the title received
			// in the push; tapping it reopens the splash screen and dismisses the notification.
			NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(context).setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.ic_notify_small).setLargeIcon(bitmapimage).setTicker(message)
					.setContentTitle(context.getString(R.string.nofity_title)).setContentText(message).setSound(notificationSound)
					.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0))
					.setAutoCancel(true);

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

			// Get Notification Manager
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Build Notification with Notification Manager
			mNotificationManager.notify(NOTIFICATION_ID, mNotifyBuilder.build());

			WakeLocker.acquire(context);
			WakeLocker.release();
		}
		catch (Exception e)
		{
			// failures while notifying are ignored
		}
	}

}

/*
 * Registers or unregisters this device's push id with the application server by posting one
 * pipe-joined string of eight fields, and records the outcome in Preferences so
 * isRegisteredOnServer and getGcmId can answer later. register and unregister build the same field
 * array and differ only in the last flag; post sends it, reads fields 3 and 7, and on a usable
 * answer calls setRegisteredOnServer. register retries failed posts with a doubling, randomised
 * delay. Each method that reads or writes preferences first replaces the shared static pref with a
 * new Preferences for its context. getBitmapFromURL separately downloads and decodes an image.
 */
package dranerio.citycinema.ui.gcm;

import static dranerio.citycinema.ui.utils.LogUtils.LOGD;
import static dranerio.citycinema.ui.utils.LogUtils.LOGE;
import static dranerio.citycinema.ui.utils.LogUtils.LOGI;
import static dranerio.citycinema.ui.utils.LogUtils.LOGV;
import static dranerio.citycinema.ui.utils.LogUtils.makeLogTag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import dranerio.citycinema.ui.http.AsyncHttpClient;
import dranerio.citycinema.ui.http.RequestParams;
import dranerio.citycinema.ui.utils.Preferences;
import dranerio.citycinema.ui.utils.Urls;
import dranerio.citycinema.ui.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Helper class used to communicate with the application server.
 */
public final class ServerUtilities
{

	/**
	 * Registration gives up after this many tries; the first wait is this many milliseconds plus a
	 * random extra of 0 to 999.
	 */
	private static final int MAX_ATTEMPTS = 5;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final Random sRandom = new Random();
	private static final String TAG = makeLogTag("TKT_GCMs");
	/**
	 * Shared by all callers: pref is replaced on each entry, and returnResult carries post's
	 * answer back out of its try block.
	 */
	private static Preferences pref;
	private static boolean returnResult = false;

	/**
	 * Register this account/device pair within the server.
	 */
	public static boolean register(final Context context, final String gcmId)
	{
		pref = new Preferences(context);
		LOGI(TAG, "registering device (gcm_id = " + gcmId + ")");

		// Field order matters because post reads index 3 as the push id to store and index 7 as
		// the register flag; the same order is used by unregister.
		String fields[] = new String[8];

		fields[0] = Urls.strVersion;
		fields[1] = Utils.getPseudoUniqueID(context);
		fields[2] = "Android";
		fields[3] = gcmId;
		// A device with no stored logged-in id is sent as user "0".
		fields[4] = pref.getPref("LOGGEDINID") == null ? "0" : pref.getPref("LOGGEDINID");
		fields[5] = "0";
		fields[6] = pref.getPref("LOCALREGIONID");
		fields[7] = "true";

		// Example: with a random extra of 500 the waits are 2500, 5000, 10000 and 20000 ms after
		// attempts 1 to 4; attempt 5 breaks out without waiting.
		long backoff = BACKOFF_MILLI_SECONDS + sRandom.nextInt(1000);
		for (int i = 1; i <= MAX_ATTEMPTS; i++)
		{
			LOGV(TAG, "Attempt #" + i + " to register");
			try
			{
				// Only a thrown exception leads to a retry; if the server answers 200 with "0" or
				// a blank body, post returns false and that false is returned at once.
				return post(context, fields);
			}
			catch (IOException e)
			{
				LOGE(TAG, "Failed to register on attempt " + i, e);
				if (i == MAX_ATTEMPTS)
				{
					break;
				}
				try
				{
					LOGV(TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				}
				catch (InterruptedException e1)
				{
					LOGD(TAG, "Thread interrupted: abort remaining retries!");
					// Re-setting the interrupt flag lets the caller still see that the thread was
					// interrupted after this method returns false.
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
			catch (Exception e)
			{
				LOGE(TAG, "Failed to register on attempt " + i, e);
				if (i == MAX_ATTEMPTS)
				{
					break;
				}
				try
				{
					LOGV(TAG, "Sleeping for " + backoff + " ms before retry");
					Thread.sleep(backoff);
				}
				catch (InterruptedException e1)
				{
					LOGD(TAG, "Thread interrupted: abort remaining retries!");
					Thread.currentThread().interrupt();
					return false;
				}
				// increase backoff exponentially
				backoff *= 2;
			}
		}

		// Reached only after the fifth attempt has failed.
		return false;

	}

	/**
	 * Unregister this account/device pair within the server.
	 */
	static void unregister(final Context context, final String gcmId)
	{
		pref = new Preferences(context);
		LOGI(TAG, "unregistering device (gcmId = " + gcmId + ")");

		Map<String, String> params = new HashMap<String, String>();
		params.put("gcm_id", gcmId);
		try
		{

			String fields[] = new String[8];

			fields[0] = Urls.strVersion;
			fields[1] = Utils.getPseudoUniqueID(context);
			fields[2] = "Android";
			fields[3] = gcmId;
			fields[4] = pref.getPref("LOGGEDINID") == null ? "0" : pref.getPref("LOGGEDINID");
			fields[5] = "0";
			fields[6] = pref.getPref("LOCALREGIONID");
			// With "false" here, post clears the stored id and timestamp instead of saving them.
			fields[7] = "false";

			post(context, fields);
		}
		catch (IOException e)
		{
			LOGD(TAG, "Unable to unregister from application server", e);
		}
		finally
		{
			// This runs even when the post throws, so the stored registration id and its
			// timestamp are always removed.
			setRegisteredOnServer(context, false, null);
		}
	}

	/**
	 * A true flag stores the time, the push id and the current app version; a false flag removes
	 * the id and the time but leaves the stored app version in place.
	 */
	private static void setRegisteredOnServer(Context context, boolean flag, String regId)
	{
		pref = new Preferences(context);

		if (flag)
		{
			pref.putLong("PROPERTY_REGISTERED_TS", new Date().getTime());
			pref.putString("PROPERTY_REG_ID", regId);
			pref.putInt("PROPERTY_APP_VERSION", Utils.getAppVersion(context));
		}
		else
		{
			pref.deleteString("PROPERTY_REG_ID");
			pref.deleteString("PROPERTY_REGISTERED_TS");
		}

		// Nothing set above is kept until this commit runs.
		pref.commit();
	}

	public static boolean isRegisteredOnServer(Context context)
	{
		pref = new Preferences(context);
		// getting Current DATE and TIME
		Calendar cal = Calendar.getInstance();

		// A registration counts as current only if it was stored less than one calendar day ago;
		// one stored 30 hours ago falls before yesterdayTS and is reported as expired, which lets
		// callers re-register daily.
		cal.add(Calendar.DATE, -1);

		long yesterdayTS = cal.getTimeInMillis();
		long regTS = pref.getLong("PROPERTY_REGISTERED_TS");
		boolean current;
		if (regTS > yesterdayTS)
		{
			LOGV(TAG, "GCM registration current. regTS=" + regTS + " yesterdayTS=" + yesterdayTS);
			current = true;
		}
		else
		{
			LOGV(TAG, "GCM registration expired. regTS=" + regTS + " yesterdayTS=" + yesterdayTS);
			current = false;
		}
		return current;
	}

	public static String getGcmId(Context context)
	{
		pref = new Preferences(context);
		// Returns the id saved by a successful register; after unregister it has been deleted.
		return pref.getString("PROPERTY_REG_ID");
	}

	/**
	 * Issue a POST request to the server.
	 * 
	 * @param context
	 *            application context.
	 * @param fields
	 *            request parameters.
	 */
	private static boolean post(Context context, String... fields) throws IOException
	{
		// Reset first because the field is static, so a previous success does not leak into this
		// call's result.
		returnResult = false;
		try
		{

			// The eight fields become one string with seven "|" separators, sent as the single
			// form parameter "d"; the request URL is also built from the same fields.
			String pd = TextUtils.join("|", fields);
			LOGD(TAG, pd);
			// Add POST Parameters

			RequestParams params = new RequestParams();
			params.put("d", pd);

			AsyncHttpClient client = new AsyncHttpClient();
			LOGD(TAG, Urls.registerDevice(context, fields));
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Urls.registerDevice(context, fields));
			httppost.setEntity(client.paramsToEntity(params));

			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			// The connection manager is shut down before throwing, and the IOException is rethrown
			// by the catch below so register can retry.
			if (statusCode != HttpURLConnection.HTTP_OK)
			{
				httpclient.getConnectionManager().shutdown();
				throw new IOException("Post failed with error code " + statusCode);
			}
			HttpEntity respEntity = response.getEntity();
			String strResponse = EntityUtils.toString(respEntity);
			httpclient.getConnectionManager().shutdown();
			strResponse = Utils.formatResponseString(strResponse);
			LOGD(TAG + "POST_RES", strResponse);
			if (fields[7].equals("true"))
			{
				// For a registration, a body of "0" or only whitespace leaves returnResult false
				// and stores nothing; any other body saves the push id with the current time.
				if (!strResponse.equals("0") && strResponse.trim().length() > 0)
				{
					setRegisteredOnServer(context, true, fields[3]);
					returnResult = true;
				}
			}
			else
			{
				// For an unregistration, any 200 answer clears the stored id and timestamp; the
				// method then returns false.
				setRegisteredOnServer(context, false, fields[3]);
			}

		}
		catch (Exception e)
		{
			LOGD(TAG, "POST1", e);
			// A failed post or a non-200 answer is thrown on, so that register retries it.
			if (e instanceof IOException)
			{
				// Exceptions other than IOException are only logged, and the method falls through
				// to return false.
				throw (IOException) e;
			}
		}
		return returnResult;
	}

	/**
	 * Sends the same fields through the URL alone with a GET and no body; every exception,
	 * including a non-200 status, is logged and swallowed here, so the caller always gets a
	 * boolean rather than an exception.
	 */
	private static boolean post1(Context context, String... fields) throws IOException
	{
		try
		{

			LOGD(TAG, Urls.registerDevice(context, fields));
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(Urls.registerDevice(context, fields));
			HttpResponse response = httpclient.execute(httpget);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Post failed with error code " + statusCode);
			}
			HttpEntity respEntity = response.getEntity();
			String strResponse = EntityUtils.toString(respEntity);
			if (fields[7].equals("true"))
			{
				if (!strResponse.equals("0") && strResponse.trim().length() > 0)
				{
					setRegisteredOnServer(context, true, fields[3]);
					returnResult = true;
				}
			}
			else
			{
				setRegisteredOnServer(context, true, fields[3]);
			}

		}
		catch (Exception e)
		{
			LOGD(TAG, "POST1", e);
		}

		return returnResult;
	}

	/**
	 * Returns null when the URL cannot be opened or read, and also when BitmapFactory cannot
	 * decode the bytes; the connection is disconnected in every case.
	 */
	public static Bitmap getBitmapFromURL(String strURL)
	{
		Bitmap myBitmap = null;
		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return myBitmap;
	}

}

/*
 * Handles push events. Registration and unregistration pass the id on to ServerUtilities. Each
 * message is dispatched by its "command" extra through a static table that maps names to command
 * objects. The table is filled once, when the class loads, with "movie" and "venue"; a message
 * whose command is missing or not in the table is logged and dropped. The matched command receives
 * the title, message and image URL extras, and any of these may be null when the message lacks
 * them.
 */
package dranerio.citycinema.ui.gcm;

import static dranerio.citycinema.ui.utils.LogUtils.LOGE;
import static dranerio.citycinema.ui.utils.LogUtils.LOGI;
import static dranerio.citycinema.ui.utils.LogUtils.makeLogTag;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Map;

import dranerio.citycinema.ui.gcm.command.MovieAnnouncementCommand;
import dranerio.citycinema.ui.gcm.command.VenueAnnouncementCommand;
import dranerio.citycinema.ui.utils.Config;

/**
 * Started by GCMRedirectedBroadcastReceiver for each push intent: registers and unregisters the
 * device with the booking server, and runs the command that a pushed message names.
 */
public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = makeLogTag("GCMIntentService");

	/** The fields of a pushed message: the command ("movie" or "venue"), its title, text and image. */
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_IMAGE_URL = "imageurl";

	/**
	 * Shared by every instance of the service; each command object is reused for every message
	 * naming it.
	 */
	private static final Map<String, GCMCommand> COMMANDS = new HashMap<String, GCMCommand>();

	static {
		COMMANDS.put("movie", new MovieAnnouncementCommand());
		COMMANDS.put("venue", new VenueAnnouncementCommand());
	}

	public GCMIntentService() {
		// The base class is given the sender id whose registrations and messages this service
		// handles.
		super(Config.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		LOGI(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		LOGI(TAG, "Device unregistered");
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String name = intent.getStringExtra(EXTRA_COMMAND);
		// An absent extra and an unlisted name both reach the error log below. The lookup is
		// case-sensitive, so "Movie" counts as unknown.
		GCMCommand command = name == null ? null : COMMANDS.get(name);
		if (command == null) {
			LOGE(TAG, "Unknown push command: " + name, null);
			return;
		}
		command.execute(context, intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_MESSAGE),
				intent.getStringExtra(EXTRA_IMAGE_URL));
	}

	@Override
	protected void onError(Context context, String errorId) {
		// Errors are only logged; nothing here retries.
		LOGE(TAG, "Push error: " + errorId, null);
	}
}

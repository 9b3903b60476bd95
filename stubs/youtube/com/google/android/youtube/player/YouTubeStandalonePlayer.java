/*
 * Stand-in for the YouTube standalone player API (com.google.android.youtube.player), which
 * can't be had here; the YouTube app is not rebuilt. Only the members that the app calls: the
 * intent that asks the YouTube app to play a video, and the result it hands back.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	static final String ACTION_PLAY = "com.google.android.youtube.api.StandalonePlayerActivity.START";
	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
	static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		return new Intent(ACTION_PLAY).setPackage(YOUTUBE_PACKAGE)
				.putExtra("developer_key", developerKey)
				.putExtra("video_id", videoId)
				.putExtra("start_time_millis", timeMillis)
				.putExtra("autoplay", autoplay)
				.putExtra("lightbox_mode", lightboxMode)
				.putExtra("app_package", activity.getPackageName());
	}

	public static YouTubeInitializationResult getReturnedInitializationResult(Intent data) {
		String name = data == null ? null : data.getStringExtra(EXTRA_INITIALIZATION_RESULT);
		try {
			return name == null ? YouTubeInitializationResult.UNKNOWN_ERROR : YouTubeInitializationResult.valueOf(name);
		} catch (IllegalArgumentException e) {
			return YouTubeInitializationResult.UNKNOWN_ERROR;
		}
	}
}

/*
 * Stand-in for the YouTube standalone player API (com.google.android.youtube.player), which
 * can't be had here; the YouTube app is not rebuilt. Only the members that the app calls: the
 * intent that asks the YouTube app to play a video, and the result it hands back.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

public final class YouTubeStandalonePlayer {

	static final String ACTION_PLAY = "com.google.android.youtube.player.standin.PLAY_VIDEO";
	static final String YOUTUBE_PACKAGE = "com.google.android.youtube";
	static final String EXTRA_RESULT = "result";

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
			int timeMillis, boolean autoplay, boolean lightboxMode) {
		return new Intent(ACTION_PLAY).setPackage(YOUTUBE_PACKAGE)
				.putExtra("developerKey", developerKey)
				.putExtra("videoId", videoId)
				.putExtra("timeMillis", timeMillis)
				.putExtra("autoplay", autoplay)
				.putExtra("lightboxMode", lightboxMode);
	}

	public static YouTubeInitializationResult getReturnedInitializationResult(Intent data) {
		String name = data == null ? null : data.getStringExtra(EXTRA_RESULT);
		try {
			return name == null ? YouTubeInitializationResult.UNKNOWN_ERROR : YouTubeInitializationResult.valueOf(name);
		} catch (IllegalArgumentException e) {
			return YouTubeInitializationResult.UNKNOWN_ERROR;
		}
	}
}

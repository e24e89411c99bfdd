/*
 * Plays one video URL full-screen through a single ExoPlayer kept in static fields and shared by
 * every PlayerActivity instance. init must run first, with a host activity, to build the player.
 * startVideo stores the URL and launches this activity on the host's UI thread. onCreate binds the
 * views and calls initializePlayer, which attaches a state listener, binds the view and prepares
 * the media. The listener forwards states to native code and refreshes the buffering and error
 * views. Lifecycle callbacks pause and resume the shared player, and releasePlayer frees it for
 * good.
 */
package com.zenlavex.exoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavex.wrapper.CreativeWrapper;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends Activity {
	private static final String TAG = "EDUCALOG|PlayerActivity";

	/**
	 * Inner class, so it reaches this instance's views and custom message. It is registered in
	 * initializePlayer and removed in stopVideo.
	 */
	public class PlaybackStateListener implements Player.EventListener {
		@Override
		public void onPlaybackStateChanged(final int playbackState) {
			// ExoPlayer is idle before preparation, after stop and after an error. In that state
			// the message is chosen by CreativeWrapper.hasInternetAccess, and the activity in
			// currAct is finished 2000 ms later on the timer's own thread.
			if (playbackState==Player.STATE_IDLE) {
				if (CreativeWrapper.hasInternetAccess()) {
					setCustomErrorMessage("Tidak dapat memutar video.");
				} else {
					setCustomErrorMessage("Tidak ada koneksi internet, silahkan coba lagi nanti.");
				}

				// The task cancels its timer after firing so the one-shot timer's thread ends.
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						currAct.finish();
						timer.cancel();
					}
				}, 2000);
			}

			// The native callback is posted to the UI thread through the current activity. If no
			// activity is current, the state is not forwarded.
			if (currAct!=null) {
				currAct.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onVideoPlayerStateChanged(playbackState);
					}
				});
			}

			updateBuffering();
			updateErrorMessage();
		}
	}

	/**
	 * Kept so stopVideo can remove the same instance that initializePlayer added.
	 */
	public PlaybackStateListener playbackStateListener;

	/**
	 * Must run before startVideo and before any PlayerActivity is created, because
	 * initializePlayer uses the static player directly.
	 */
	public static void init(Activity act) {
		baseAct = act;
		player = new SimpleExoPlayer.Builder(baseAct).build();
	}

	/**
	 * The URL goes into static videoUrl, which playVideo reads later inside the new activity.
	 * Nothing happens if init was never called.
	 */
	public static void startVideo(final String url) {
		if (baseAct!=null) {
			baseAct.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					videoUrl = url;

					Intent intent = new Intent(baseAct, PlayerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					baseAct.startActivity(intent);
				}
			});
		}
	}

	public static void finishVideo() {
		if (currAct!=null) {
			currAct.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);

		// Support for cutout mode.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(attributes);
		}

		// Published before the views are found, so listener callbacks and finishVideo reach this
		// instance.
		currAct = this;

		playerView = findViewById(R.id.video_view);

		// Hidden at first; updateBuffering and updateErrorMessage decide visibility once the
		// player is attached.
		bufferingView = findViewById(R.id._buffering);
		if (bufferingView!=null) {
			bufferingView.setVisibility(View.GONE);
		}

		buttonPlayback = findViewById(R.id._buttonPlayback);
		if (buttonPlayback!=null) {
			buttonPlayback.setVisibility(View.GONE);
		}

		errorMessageView = findViewById(R.id._error_message);
		if (errorMessageView!=null) {
			errorMessageView.setVisibility(View.GONE);
		}

		// need to run on UI
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				initializePlayer();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes after onPause. The first start comes from setPlayWhenReady(true) in playVideo.
		if (player!=null) {
			player.play();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (player!=null) {
			player.pause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (player!=null) {
			player.pause();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the media and listener and detaches the view, but keeps the shared player for the
		// next startVideo. Only releasePlayer frees it.
		stopVideo();
		playerView.setPlayer(null);
	}

	/**
	 * The listener is added before playVideo prepares the media so the first state changes reach
	 * it. The two update calls then show the state as it stands before any callback.
	 */
	private void initializePlayer() {
		playbackStateListener = new PlaybackStateListener();
		player.addListener(playbackStateListener);
		playerView.setControllerShowTimeoutMs(2000);
		playerView.setPlayer(player);
		playVideo();
		updateBuffering();
		updateErrorMessage();
	}

	/**
	 * After this, player is null until init runs again; the update and play methods check for
	 * null.
	 */
	public static void releasePlayer() {
		if (player!=null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Immersive sticky: status and navigation bars stay hidden and reappear only briefly after a
	 * swipe from the edge.
	 */
	private void hideSystemUi() {
		playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE |
				View.SYSTEM_UI_FLAG_FULLSCREEN |
				View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
				View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	/**
	 * Implemented in native code; receives ExoPlayer's Player.STATE_* values.
	 */
	public static native void onVideoPlayerStateChanged(int state);

	// error message
	public void setCustomErrorMessage(CharSequence message) {
		// Throws IllegalStateException if the layout has no error view. Once set, this message
		// takes precedence over player errors in updateErrorMessage.
		Assertions.checkState(errorMessageView!=null);
		customErrorMessage = message;
		updateErrorMessage();
	}

	// buffering
	private void updateBuffering() {
		if (bufferingView==null || player==null) {
			return;
		}

		// The spinner shows while buffering or idle and the playback button shows otherwise.
		// INVISIBLE keeps the space each view takes in the layout.
		boolean showBuffering = player.getPlaybackState()==Player.STATE_BUFFERING ||
				(player.getPlaybackState()==Player.STATE_IDLE);
		bufferingView.setVisibility(showBuffering ? View.VISIBLE : View.INVISIBLE);
		buttonPlayback.setVisibility(showBuffering ? View.INVISIBLE : View.VISIBLE);
	}

	private void updateErrorMessage() {
		if (errorMessageView==null) {
			return;
		}
		// Precedence: custom message first, then the player's error text from the provider,
		// otherwise the view is hidden.
		if (customErrorMessage!=null) {
			errorMessageView.setText(customErrorMessage);
			errorMessageView.setVisibility(View.VISIBLE);
			return;
		}
		ExoPlaybackException error = player!=null ? player.getPlayerError() : null;
		if (error!=null && errorMessageProvider!=null) {
			// getErrorMessage returns a pair whose second element is the text to display.
			CharSequence errorMessage = errorMessageProvider.getErrorMessage(error).second;
			errorMessageView.setText(errorMessage);
			errorMessageView.setVisibility(View.VISIBLE);
			return;
		}
		errorMessageView.setVisibility(View.GONE);
	}

	// video
	public void playVideo() {
		if (player==null || playerView==null) {
			return;
		}

		hideSystemUi();

		// After you've loaded assets or media into your player
		// via `setMediaItem` calls, call `player.prepare()`.
		if (player!=null) {
			MediaItem mediaItem = new MediaItem.Builder()
					.setUri(videoUrl)
					.build();

			player.setMediaItem(mediaItem);
			// Starts at position 0 of window currentWindow, which starts at 0 and is not written
			// elsewhere in this class.
			player.seekTo(currentWindow, 0);
			player.setPlayWhenReady(true);
			// With playWhenReady already true, playback begins as soon as preparation buffers
			// enough.
			player.prepare();
		}
	}

	public void stopVideo() {
		if (playerView==null || player==null) {
			return;
		}

		player.stop();
		player.clearMediaItems();
		// Reset so a later playVideo without a new startVideo gets an empty URI.
		videoUrl = "";

		// Removed so the listener of a later activity instance is the only one on the shared
		// player.
		if (playbackStateListener!=null) {
			player.removeListener(playbackStateListener);
		}
	}

	/**
	 * baseAct is the host from init, used to launch playback. currAct is the most recently created
	 * PlayerActivity.
	 */
	private static Activity baseAct;
	private static Activity currAct;
	private static SimpleExoPlayer player;
	private static String videoUrl = "";
	private PlayerView playerView;
	private View bufferingView;
	private LinearLayout buttonPlayback;
	private int currentWindow = 0;

	private TextView errorMessageView;
	private ErrorMessageProvider<? super ExoPlaybackException> errorMessageProvider;
	private CharSequence customErrorMessage;
}

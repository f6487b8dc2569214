/*
 * playUrl drops any old player, builds a new one with this fragment as its listener, and restarts
 * a 500 ms ticker. onStateChanged runs the one-time start on the first state past preparing and
 * the one-time next-item call on completion; flags reset by playUrl keep both from repeating. The
 * ticker redraws the seek bar and time, reports progress, and pulls a non-primary linked player
 * toward a playing primary one. Play, seek and full screen act on both fragments through both().
 */
package com.jalnorio.media;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalnorio.mediaplayer.AndroidMediaPlayer;
import com.jalnorio.mediaplayer.ExoMediaPlayer;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer;
import com.jalnorio.yiai.R;

/**
 * A video with its controller (play/pause, next, seek bar, quality, full screen). A ".json" URL is
 * a segmented manifest and plays on ExoMediaPlayer; any other URL (an mp4, a downloaded file) on
 * AndroidMediaPlayer. Where a URL was left is saved by the player's PlaybackTracker and resumed
 * when the URL is played again. Two fragments can be linked: play/pause, seeks and full screen
 * then act on both, and a non-primary player follows the primary one.
 */
public class JalnorioMediaPlayerCommonFragment extends Fragment implements
		JalnorioMediaPlayer.PlayerListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	/**
	 * Told once per seek-bar release, in ms, after both fragments have seeked.
	 */
	public interface OnSeekListener {
		void onSeek(int position);
	}

	/**
	 * Called per fragment, only when that fragment's full-screen flag really changes.
	 */
	public interface OnFullScreenListener {
		void onFullScreenChanged(JalnorioMediaPlayerCommonFragment fragment);
	}

	/**
	 * Called once per playUrl, after the saved position is restored and play is started.
	 */
	public interface OnPreparedListener {
		void onPrepared();
	}

	/**
	 * Called on each tick while playing, with the position in ms.
	 */
	public interface OnProgressListener {
		void onProgress(int progress);
	}

	/**
	 * Also called on completion, with nextButton as the view; that view is null if no view was
	 * created.
	 */
	public interface OnPlayNextListener {
		void playNext(View v);
	}

	/**
	 * The playing video as the screens and study timers read it, positions in ms.
	 */
	public class VideoPlayer implements MediaController.MediaPlayerControl {
		/**
		 * Decides which of two linked fragments leads in tick. The follower seeks toward the
		 * leader, never the other way.
		 */
		private boolean primary;

		public void setPrimary(boolean primary) {
			this.primary = primary;
		}

		public boolean isPrimary() {
			return primary;
		}

		public int getDuration() {
			// A negative duration reads as 0, so the seek bar max and the time text stay
			// non-negative.
			return player == null ? 0 : (int) Math.max(0, player.getDuration());
		}

		public int getCurrentPosition() {
			return player == null ? 0 : (int) player.getCurrentPosition();
		}

		public boolean isPlaying() {
			return player != null && player.isPlaying();
		}

		public View getVideoView() {
			return surfaceView;
		}

		@Override
		public void start() {
			play();
		}

		@Override
		public void pause() {
			JalnorioMediaPlayerCommonFragment.this.pause();
		}

		@Override
		public void seekTo(int position) {
			JalnorioMediaPlayerCommonFragment.this.seekTo(position);
		}

		@Override
		public int getBufferPercentage() {
			return player == null ? 0 : player.getBufferedPercent();
		}

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return 0;
		}
	}

	private static final int TICK_MS = 500;
	/**
	 * If the primary is at 60000 ms and this player at 57500, they are 2500 apart, so this one
	 * seeks to 60000. At 59000 it is left alone.
	 */
	private static final int FOLLOW_TOLERANCE_MS = 2000;

	/**
	 * Reads the player field on every call, so it always reports on the current player, giving 0
	 * or false when there is none.
	 */
	private final VideoPlayer videoPlayer = new VideoPlayer();
	private ExoMediaPlayer player;
	private String url;
	private int containerId;
	/**
	 * The link is one-way: only this fragment's actions and tick consult it, so a pair wired both
	 * ways needs setLinkedFragment on each.
	 */
	private JalnorioMediaPlayerCommonFragment linkedFragment;
	private boolean fullScreen;
	/**
	 * When set, a tap on the video toggles full screen instead of the controller.
	 */
	private boolean floating;
	private boolean controllerEnabled = true;
	private boolean preparedNotified;
	private boolean completedNotified;
	/**
	 * True while the user drags the seek bar, so tick does not move the thumb under the finger.
	 */
	private boolean seeking;

	private OnSeekListener onSeekListener;
	private OnFullScreenListener onFullScreenListener;
	private OnPreparedListener onPreparedListener;
	private OnProgressListener onProgressListener;
	private OnPlayNextListener onPlayNextListener;

	private SurfaceView surfaceView;
	private View controller;
	private ImageButton playButton;
	private ImageButton nextButton;
	private SeekBar seekBar;
	private TextView timeView;
	private Button qualityButton;

	private final Handler handler = new Handler();
	/**
	 * Reposts itself every TICK_MS until playUrl, release or onDestroyView removes it.
	 */
	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
			handler.postDelayed(this, TICK_MS);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_player_fragment, container, false);
		surfaceView = (SurfaceView) view.findViewById(R.id.player_surface);
		controller = view.findViewById(R.id.player_controller);
		playButton = (ImageButton) view.findViewById(R.id.player_play);
		nextButton = (ImageButton) view.findViewById(R.id.player_next);
		seekBar = (SeekBar) view.findViewById(R.id.player_seek);
		timeView = (TextView) view.findViewById(R.id.player_time);
		qualityButton = (Button) view.findViewById(R.id.player_quality);
		surfaceView.setOnClickListener(this);
		playButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		qualityButton.setOnClickListener(this);
		view.findViewById(R.id.player_fullscreen).setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		return view;
	}

	public VideoPlayer getPlayer() {
		return videoPlayer;
	}

	public void playUrl(String url) {
		// The old player saves its position under the old URL before url is overwritten.
		releasePlayer();
		this.url = url;
		preparedNotified = false;
		completedNotified = false;
		// Without an activity there is no Context for a player, so the fragment then holds a URL
		// but no player.
		if (url == null || getActivity() == null) {
			return;
		}
		// The extension test ignores case, so "movie.JSON" also gets ExoMediaPlayer.
		player = url.toLowerCase().endsWith(".json")
				? new ExoMediaPlayer(getActivity(), 2500, 5000)
				: new AndroidMediaPlayer(getActivity());
		player.addListener(this);
		// surfaceView is dereferenced here, so playUrl needs onCreateView to have run.
		player.setDisplay(surfaceView.getHolder());
		player.setUrl(url);
		player.prepare();
		// Removing first keeps a single ticker running when playUrl is called again.
		handler.removeCallbacks(ticker);
		handler.post(ticker);
	}

	public String getUrl() {
		return url;
	}

	public void seekTo(int position) {
		if (player != null) {
			player.seekTo(position);
		}
		if (seekBar != null) {
			// The thumb moves at once instead of waiting for the next tick.
			seekBar.setProgress(position);
		}
	}

	public void pause() {
		if (player != null) {
			player.pause();
		}
	}

	public void play() {
		if (player != null) {
			player.play();
		}
	}

	public void release() {
		handler.removeCallbacks(ticker);
		releasePlayer();
	}

	/**
	 * Saving comes first, while the player still holds the URL and position. The listener is
	 * removed before release.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.getTracker().save();
			player.removeListener(this);
			player.release();
			player = null;
		}
	}

	@Override
	public void onPause() {
		// Saves the position without stopping playback.
		if (player != null) {
			player.getTracker().save();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// The ticker touches views, so it stops with them; the player itself is not released here.
		handler.removeCallbacks(ticker);
		super.onDestroyView();
	}

	@Override
	public void onStateChanged(JalnorioMediaPlayer p) {
		// Ignores callbacks from a player that playUrl has already replaced.
		if (p != player) {
			return;
		}
		JalnorioMediaPlayer.PlayerState state = p.getState();
		// Any state past the three preparing ones, such as Prepared or Buffering, counts as
		// prepared.
		if (!preparedNotified && state != JalnorioMediaPlayer.PlayerState.Idle
				&& state != JalnorioMediaPlayer.PlayerState.Preparing
				&& state != JalnorioMediaPlayer.PlayerState.PreparingPaused) {
			preparedNotified = true;
			long saved = player.getTracker().getSavedPosition(url);
			// Playback resumes only inside the video. A saved 0, or a position at or past the
			// duration, starts from the beginning.
			if (saved > 0 && saved < player.getDuration()) {
				player.seekTo(saved);
			}
			player.play();
			updateQualityButton();
			if (onPreparedListener != null) {
				onPreparedListener.onPrepared();
			}
		} else if (state == JalnorioMediaPlayer.PlayerState.PlaybackCompleted && !completedNotified) {
			completedNotified = true;
			if (onPlayNextListener != null) {
				onPlayNextListener.playNext(nextButton);
			}
		}
		// The icon follows the player on every state change.
		if (playButton != null) {
			playButton.setImageResource(p.isPlaying() ? android.R.drawable.ic_media_pause
					: android.R.drawable.ic_media_play);
		}
	}

	@Override
	public void onVideoSizeChanged(JalnorioMediaPlayer p) {
		// Sizes the surface buffer to the video only once both dimensions are known.
		if (surfaceView != null && p.getVideoWidth() > 0 && p.getVideoHeight() > 0) {
			surfaceView.getHolder().setFixedSize(p.getVideoWidth(), p.getVideoHeight());
		}
	}

	private void tick() {
		if (player == null) {
			return;
		}
		// The ExoPlayer stand-in reaches its end by the clock, without an event.
		if (player.getState() == JalnorioMediaPlayer.PlayerState.PlaybackCompleted && !completedNotified) {
			onStateChanged(player);
		}
		// onStateChanged may call the next-item listener, which can release or replace the player.
		if (player == null) {
			return;
		}
		int position = videoPlayer.getCurrentPosition();
		int duration = videoPlayer.getDuration();
		if (!seeking && seekBar != null) {
			// The max is reset on each tick because the duration may only become known after
			// playback starts.
			seekBar.setMax(duration);
			seekBar.setProgress(position);
			// The buffered position is in ms, the same unit as the max.
			seekBar.setSecondaryProgress((int) player.getBufferedPosition());
		}
		if (timeView != null) {
			timeView.setText(format(position) + "/" + format(duration));
		}
		// A linked secondary player follows the primary one when they drift apart.
		if (!videoPlayer.isPrimary() && linkedFragment != null && linkedFragment.videoPlayer.isPrimary()
				&& linkedFragment.videoPlayer.isPlaying()) {
			int target = linkedFragment.videoPlayer.getCurrentPosition();
			if (Math.abs(target - position) > FOLLOW_TOLERANCE_MS) {
				player.seekTo(target);
			}
		}
		// Progress goes out only while playing, so a paused video reports nothing.
		if (onProgressListener != null && videoPlayer.isPlaying()) {
			onProgressListener.onProgress(position);
		}
	}

	/**
	 * 125400 ms gives 125 s and "02:05". Minutes are not folded into hours, so 3725000 gives
	 * "62:05", and negatives show "00:00".
	 */
	private static String format(int ms) {
		int seconds = Math.max(0, ms) / 1000;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	private void updateQualityButton() {
		String[] labels = player == null ? null : player.getQualityLabels();
		if (qualityButton != null) {
			// The button is shown only when there are two or more levels; the current level's
			// label is set whenever any level exists.
			qualityButton.setVisibility(labels != null && labels.length > 1 ? View.VISIBLE : View.GONE);
			if (labels != null && labels.length > 0) {
				qualityButton.setText(labels[player.getQualityIndex()]);
			}
		}
	}

	private void chooseQuality() {
		final String[] labels = player == null ? null : player.getQualityLabels();
		if (labels == null) {
			return;
		}
		// The current level is checked. A pick calls setQuality with persist true and relabels the
		// button.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.player_quality_title)
				.setSingleChoiceItems(labels, player.getQualityIndex(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The player may have been released while the dialog was open.
						if (player != null) {
							player.setQuality(which, true);
							updateQualityButton();
						}
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.player_surface) {
			if (floating) {
				toggleFullScreen();
			} else if (controllerEnabled) {
				// While the controller is disabled, taps leave it hidden.
				controller.setVisibility(controller.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		} else if (id == R.id.player_play) {
			// The action is chosen once from this fragment's player, so a linked pair ends in the
			// same state even when the two were out of step.
			boolean playing = videoPlayer.isPlaying();
			for (JalnorioMediaPlayerCommonFragment f : both()) {
				if (playing) {
					f.pause();
				} else {
					f.play();
				}
			}
		} else if (id == R.id.player_next) {
			if (onPlayNextListener != null) {
				onPlayNextListener.playNext(v);
			}
		} else if (id == R.id.player_quality) {
			chooseQuality();
		} else if (id == R.id.player_fullscreen) {
			toggleFullScreen();
		}
	}

	private JalnorioMediaPlayerCommonFragment[] both() {
		return linkedFragment == null ? new JalnorioMediaPlayerCommonFragment[] { this }
				: new JalnorioMediaPlayerCommonFragment[] { this, linkedFragment };
	}

	private void toggleFullScreen() {
		// Orientation is requested once. Both fragments then get the same flag, and one that
		// already has it is not notified again.
		boolean enter = !fullScreen;
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(enter ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		for (JalnorioMediaPlayerCommonFragment f : both()) {
			f.setFullScreen(enter);
		}
	}

	private void setFullScreen(boolean fullScreen) {
		if (this.fullScreen != fullScreen) {
			this.fullScreen = fullScreen;
			if (onFullScreenListener != null) {
				onFullScreenListener.onFullScreenChanged(this);
			}
		}
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	/**
	 * Clears only this fragment's flag; orientation and the linked fragment are left as they are.
	 */
	public void exitFullScreen() {
		setFullScreen(false);
	}

	public void hideController() {
		if (controller != null) {
			controller.setVisibility(View.GONE);
		}
	}

	public void setControllerEnabled(boolean enabled) {
		controllerEnabled = enabled;
		if (!enabled) {
			hideController();
		} else if (controller != null) {
			controller.setVisibility(View.VISIBLE);
		}
	}

	public void setFloating(boolean floating) {
		this.floating = floating;
	}

	public int getControllerHeight() {
		return controller == null ? 0 : controller.getHeight();
	}

	public void setContainerId(int containerId) {
		this.containerId = containerId;
	}

	public int getContainerId() {
		return containerId;
	}

	public void setLinkedFragment(JalnorioMediaPlayerCommonFragment linkedFragment) {
		this.linkedFragment = linkedFragment;
	}

	public void setOnSeekListener(OnSeekListener listener) {
		onSeekListener = listener;
	}

	public void setOnFullScreenListener(OnFullScreenListener listener) {
		onFullScreenListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnProgressListener(OnProgressListener listener) {
		onProgressListener = listener;
	}

	public void setOnPlayNextListener(OnPlayNextListener listener) {
		onPlayNextListener = listener;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// Only user drags need this, because tick writes the text itself for programmatic moves.
		if (fromUser && timeView != null) {
			timeView.setText(format(progress) + "/" + format(bar.getMax()));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		seeking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		// Cleared before seeking so the next tick refreshes the bar again. The released position
		// is applied to both fragments, then reported.
		seeking = false;
		int position = bar.getProgress();
		for (JalnorioMediaPlayerCommonFragment f : both()) {
			f.seekTo(position);
		}
		if (onSeekListener != null) {
			onSeekListener.onSeek(position);
		}
	}
}

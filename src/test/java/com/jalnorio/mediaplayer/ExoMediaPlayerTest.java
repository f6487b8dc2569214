/*
 * Checks that an ExoMediaPlayer with two registered listeners tells both of every state change, in
 * the same order. The test feeds it an inline one-level manifest, then plays and pauses it. After
 * each call it drains the Robolectric main looper so that queued notifications arrive before the
 * two recorders are compared.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.imooc.LocalServerApp;
import com.jalnorio.mediaplayer.JalnorioMediaPlayer.PlayerState;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;

/** The player tells each listener of each state change once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalServerApp.class)
public class ExoMediaPlayerTest {

	/**
	 * Keeps each state the player reports, read through getState when the callback runs, so a
	 * repeated notification shows up as a repeated entry.
	 */
	static class Recorder implements JalnorioMediaPlayer.PlayerListener {
		final List<PlayerState> states = new ArrayList<PlayerState>();

		public void onStateChanged(JalnorioMediaPlayer player) {
			states.add(player.getState());
		}

		public void onVideoSizeChanged(JalnorioMediaPlayer player) {
		}
	}

	@Test
	public void eachListenerHearsEachChangeOnce() throws Exception {
		ExoMediaPlayer player = new ExoMediaPlayer(RuntimeEnvironment.getApplication(), 2500, 5000);
		Recorder a = new Recorder();
		Recorder b = new Recorder();
		player.addListener(a);
		player.addListener(b);
		player.setUrl("file:///nowhere/movie.json");

		player.loadManifest(new JSONObject("{\"duration\":60,\"levels\":{\"360p\":{\"height\":360,\"width\":640,"
				+ "\"list\":[{\"filename\":\"s0.ts\",\"start\":0}]}}}"));
		ShadowLooper.idleMainLooper();
		assertEquals(List.of(PlayerState.Prepared), a.states);
		assertEquals(a.states, b.states);

		player.play();
		ShadowLooper.idleMainLooper();
		// The count after play becomes the baseline because play may report more than one change;
		// pause must then add exactly one entry.
		int heard = a.states.size();
		assertEquals(PlayerState.PLAYING, player.getState());
		assertEquals(a.states, b.states);

		player.pause();
		ShadowLooper.idleMainLooper();
		assertEquals(heard + 1, a.states.size());
		assertEquals(PlayerState.Paused, a.states.get(heard));
		assertEquals(a.states, b.states);
		player.release();
	}
}

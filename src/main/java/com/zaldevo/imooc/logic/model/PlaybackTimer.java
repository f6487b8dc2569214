/*
 * Timing state for studying one piece of content: a Timer with its TimerTask, a course id, the
 * player being watched and when the current span began. getStopTime reads the clock on each call,
 * so a span's length is getStopTime() minus getStartTime(). getDuration and getRecordTime query
 * the player, accepting a MediaPlayerControl or a MediaPlayer and returning 0 for anything else,
 * including null.
 */
package com.zaldevo.imooc.logic.model;

import android.media.MediaPlayer;
import android.widget.MediaController.MediaPlayerControl;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 一个内容的学习计时：定时器、任务、课程 id、播放器和本段计时的开始时间
 */
public class PlaybackTimer {
	/** 保存学习记录的间隔 (ms) */
	private static final long PERIOD = 60000;
	private Timer timer;
	private TimerTask task;
	private String cid;
	private Object player;
	private long startTime;

	public Timer getTimer() {
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public TimerTask getTask() {
		return task;
	}

	public void setTask(TimerTask task) {
		this.task = task;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public void setPlayer(Object player) {
		this.player = player;
	}

	public long getPeriod() {
		return PERIOD;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	/** 本段计时的结束时间，即现在 */
	public long getStopTime() {
		return System.currentTimeMillis();
	}

	/** 播放器的总时长 (ms)，没有播放器时为 0 */
	public long getDuration() {
		// MediaPlayerControl is tested first, so an object of both types is read through it; its
		// int result widens to long.
		if (player instanceof MediaPlayerControl) {
			return ((MediaPlayerControl) player).getDuration();
		}
		if (player instanceof MediaPlayer) {
			return ((MediaPlayer) player).getDuration();
		}
		return 0;
	}

	/** 播放器的当前位置 (ms)，没有播放器时为 0 */
	public long getRecordTime() {
		if (player instanceof MediaPlayerControl) {
			return ((MediaPlayerControl) player).getCurrentPosition();
		}
		if (player instanceof MediaPlayer) {
			return ((MediaPlayer) player).getCurrentPosition();
		}
		return 0;
	}
}

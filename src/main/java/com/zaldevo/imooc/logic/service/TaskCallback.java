package com.zaldevo.imooc.logic.service;

/**
 * Work of a BackgroundTask: DoInBackground runs on a worker thread, the other two on the main
 * thread.
 */
public abstract class TaskCallback {

	public abstract String DoInBackground(BackgroundTask task);

	public void DoAfterExecute(String result) {
	}

	public void onProgressUpdate(Integer count) {
	}
}

package com.zaldevo.imooc.logic.service;

import android.os.AsyncTask;

/**
 * Runs a TaskCallback off the main thread; the integers given to execute are not used.
 */
public class BackgroundTask extends AsyncTask<Integer, Integer, String> {

	private final TaskCallback callback;

	public BackgroundTask(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected String doInBackground(Integer... params) {
		return callback.DoInBackground(this);
	}

	/** Hands a count to the callback's onProgressUpdate on the main thread. */
	public void updateProgress(int count) {
		publishProgress(count);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		callback.onProgressUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		callback.DoAfterExecute(result);
	}
}

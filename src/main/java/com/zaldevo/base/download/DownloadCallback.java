/*
 * Receives the events of a download node: when it starts, each progress update, an error with its
 * message, and when it finishes.
 */
package com.zaldevo.base.download;

public interface DownloadCallback {
	public void onStart(MCDownloadNode node);

	public void onProgress(MCDownloadNode node);

	public void onError(MCDownloadNode node, String error);

	public void onFinish(MCDownloadNode node);
}

/*
 * Runs one download node on its own thread and reports start, progress, errors and finish through
 * an optional callback. Package nodes of SFP or SCORM type download each unfinished child in list
 * order, and the cancel flag is checked after each child. Any other node type downloads itself and
 * is handed this task.
 */
package com.zaldevo.base.download;

import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.log.Logger;


public class DownloadTask implements Runnable {
	private static String TAG = DownloadTask.class.getSimpleName();
	/**
	 * Volatile so a cancel() made on another thread is seen by the running download.
	 */
	private volatile boolean cancelled = false;
	private MCDownloadNode node;
	private DownloadCallback listener;
	private MCBaseDefine.MCDownloadNodeType nodeType;
	
	public DownloadTask(MCDownloadNode node){
		this(node,null);
		this.nodeType = node.nodeType;
	}
	
	public DownloadTask(MCDownloadNode node, DownloadCallback listener) {
		this.node = node;
		this.listener = listener;
		this.nodeType = node.nodeType;
	}
	
	public void cancel(boolean force){   
		cancelled = true;
	}
	
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask))
			return false;
		// Tasks holding equal nodes are equal; otherwise this falls back to identity.
		if (((DownloadTask) o).node.equals(this.node))
			return true;
		return super.equals(o);
	}
	
	public void start2() {
		// Clears any earlier cancel so the task can be run again on a fresh thread.
		cancelled = false;
		Thread mThread = new Thread(this);
		mThread.start();
	}
	
	public DownloadCallback getListener() {
		return listener;
	}

	public MCDownloadNode getNode() {
		return node;
	}

	public  boolean isCancelled(){
		return cancelled;
	}
	
	public void onProgress(Integer integer) {
		// The integer is not passed on; only the node reaches the listener.
		if(this.listener != null)
			this.listener.onProgress(this.node);
	}

	@Override
	public void run() {
		if(this.listener != null)
			this.listener.onStart(this.node);
			String message;
		
			try {
				if(this.node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SFP_TYPE || this.node.nodeType == MCBaseDefine.MCDownloadNodeType.MC_SCORM_TYPE){
					if(this.node.childNodeList != null && this.node.childNodeList.size() >0){
						for(MCDownloadNode temp : this.node.childNodeList)
						{
							// Children that are already finished are skipped, so a rerun fetches
							// only what remains.
							if(!temp.isDownloadOver())
							{
								temp.download(this);
								Logger.log(TAG, temp.getSectionName() + "["+temp.getFileSize()+"]下载完成！");
							}
							// Cancellation takes effect between children: the current child
							// finishes or fails first.
							if(isCancelled())
							{
								Logger.log(TAG, temp.getSectionName() + "下载被取消！");
								break;
							}
						}
					}
				}else{
					this.node.download(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = e.getMessage();
				if (this.listener != null)
					this.listener.onError(this.node, message);
			}
		// Only a finished node reports onFinish and leaves the manager; a cancelled or failed
		// task stays registered.
		if ((this.listener != null) && (this.node.isDownloadOver()))
			this.listener.onFinish(this.node);
		if(this.node.isDownloadOver())
			DownloadManager.getInstance().removeTask(this);
	}

	public void setListener(DownloadCallback listener) {
		this.listener = listener;
	}

	public void setNode(MCDownloadNode node) {
		this.node = node;
	}

	public MCBaseDefine.MCDownloadNodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(MCBaseDefine.MCDownloadNodeType nodeType) {
		this.nodeType = nodeType;
	}


}

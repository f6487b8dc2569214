/*
 * Copies the rows of the download table into the static tasks map and queues them. schedule walks
 * that map in insertion order and starts at most MAX_RUNNING workers on the executor. A finishing
 * worker frees its slot and calls schedule again, so the queue moves on by itself. The running
 * set, the paused set and the stopped flag decide which keys schedule skips. Code that reads or
 * changes them holds the manager's lock. Code that walks tasks also holds the map's own lock,
 * always taken after the manager's lock and never before it. getInstance loads the table the first
 * time it is called.
 */
package com.zaldevo.base.download;

import android.content.Context;
import android.database.Cursor;

import com.zaldevo.base.define.MCBaseDefine.MCDownloadNodeType;
import com.zaldevo.base.log.Logger;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.db.DownloadProvider.DownloadColumns;
import com.zaldevo.imooc.logic.service.DownloadNodeLoaderImpl;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the entries of the download table and runs the unfinished ones, one at a time, in the
 * order they were queued. Tasks are keyed by section id (a courseware section by its id plus "SFP").
 */
public class DownloadManager {
	private static final String TAG = DownloadManager.class.getSimpleName();
	/**
	 * The limit is kept by the running set, not by the executor; the cached thread pool would
	 * start any number of threads.
	 */
	private static final int MAX_RUNNING = 1;

	/**
	 * The LinkedHashMap keeps keys in the order they were first added; replacing a key's task with
	 * put keeps its place in the queue.
	 */
	public static final Map<String, DownloadTask> tasks = Collections
			.synchronizedMap(new LinkedHashMap<String, DownloadTask>());

	private static DownloadManager instance;

	private final Set<String> running = new HashSet<String>();
	private final Set<String> paused = new HashSet<String>();
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Set only by stopAllTasks and cleared only by startAllTasks; while it is set, schedule starts
	 * nothing and isWaiting reports false.
	 */
	private boolean stopped = false;

	public static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
			// Loading inside the synchronized getInstance means the first caller gets an instance
			// whose tasks are already read from the table.
			instance.load();
		}
		return instance;
	}

	private Context getContext() {
		return MoocApplication.getInstance();
	}

	public void start() {
		flush();
	}

	/** Takes newly queued entries of the download table into the manager and runs them. */
	public void flush() {
		// load only adds keys it has not seen, so tasks that are running or paused keep their
		// state.
		load();
		schedule();
	}

	/** As flush, and also retries the paused and failed entries. */
	public void flushAll() {
		load();
		resumeAll();
	}

	public void startAllTasks() {
		synchronized (this) {
			// Only the flag is cleared; keys already in paused stay paused.
			stopped = false;
		}
		schedule();
	}

	public void stopAllTasks() {
		synchronized (this) {
			stopped = true;
			// Each cancelled worker ends with its download unfinished and its task still in tasks,
			// so run puts its key into paused; startAllTasks alone does not restart those, but
			// resumeAll does.
			cancelRunning();
		}
	}

	public void pauseAll() {
		synchronized (this) {
			synchronized (tasks) {
				// Every key is paused, finished ones included.
				paused.addAll(tasks.keySet());
			}
			cancelRunning();
		}
	}

	public void resumeAll() {
		synchronized (this) {
			paused.clear();
		}
		schedule();
	}

	public void cancelWaiting(String sectionId) {
		synchronized (this) {
			// Only marks the key, so schedule skips it; a worker already running for it keeps
			// going.
			paused.add(sectionId);
		}
	}

	public void startDownload(String sectionId) {
		synchronized (this) {
			paused.remove(sectionId);
			// A paused task whose worker is still ending is replaced now, so that worker's end
			// doesn't pause it again; the new task runs once the worker is done.
			DownloadTask task = tasks.get(sectionId);
			if (task != null && task.isCancelled()) {
				tasks.put(sectionId, new DownloadTask(task.getNode(), task.getListener()));
			}
		}
		// If another task holds the only slot, the section waits its turn in queue order.
		schedule();
	}

	public void pauseDownload(String sectionId) {
		synchronized (this) {
			paused.add(sectionId);
			if (running.contains(sectionId)) {
				DownloadTask task = tasks.get(sectionId);
				if (task != null) {
					// When the cancelled worker ends, run adds the key to paused and swaps in a
					// fresh task, so startDownload can later restart it.
					task.cancel(true);
				}
			}
		}
	}

	public synchronized boolean isDownloading(DownloadTask task) {
		String key = keyOf(task);
		return key != null && running.contains(key);
	}

	public synchronized boolean isWaiting(DownloadTask task) {
		String key = keyOf(task);
		// Waiting means not running, not paused, not stopped and not finished; a task whose key is
		// only in paused counts as neither waiting nor downloading.
		return key != null && !running.contains(key) && !paused.contains(key) && !stopped
				&& !task.getNode().isDownloadOver();
	}

	/**
	 * Takes the task for the same node, whichever instance is passed, out of the queue; it stays
	 * in tasks, where a finished one is opened and a failed one started again.
	 */
	public void removeTask(DownloadTask task) {
		// The key is looked up by the task instance first, so an older instance still maps to its
		// section.
		String key = keyOf(task);
		if (key != null) {
			synchronized (this) {
				paused.add(key);
			}
		}
	}

	/** Stops the download of a section and deletes its entries and files. */
	public void deleteDownload(String sectionId) {
		DownloadTask task;
		synchronized (this) {
			// Removing the task before cancelling it makes the worker's end see that
			// tasks.get(key) is no longer that task, so run neither pauses nor re-adds it.
			task = tasks.remove(sectionId);
			paused.remove(sectionId);
		}
		if (task != null) {
			task.cancel(true);
		}
		Context context = getContext();
		// For a courseware key such as "42SFP", the section is "42"; rows with that exact key go,
		// and so do SFP or SCORM rows whose resourceSection is 42, along with the folder
		// downloadPath/42.
		if (sectionId.endsWith("SFP")) {
			String section = sectionId.substring(0, sectionId.length() - "SFP".length());
			context.getContentResolver().delete(DownloadColumns.CONTENT_URI,
					"sectionId=? or (resourceSection=? and (type=? or type=?))",
					new String[] { sectionId, section, String.valueOf(MCDownloadNodeType.MC_SFP_TYPE.value()),
							String.valueOf(MCDownloadNodeType.MC_SCORM_TYPE.value()) });
			deleteFile(new File(AppConstants.downloadPath, section));
		} else {
			Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI,
					DownloadColumns.TABLE_COLUMNS, "sectionId=?", new String[] { sectionId }, null);
			// A plain section deletes the file of each of its rows first, because the file paths
			// come from the rows that are deleted next.
			List<MCDownloadNode> nodes = readNodes(cursor, context);
			for (MCDownloadNode node : nodes) {
				if (node.filename != null) {
					deleteFile(node.getLocalFile());
				}
			}
			context.getContentResolver().delete(DownloadColumns.CONTENT_URI, "sectionId=?",
					new String[] { sectionId });
		}
	}

	private void deleteFile(File file) {
		// Children are deleted first, depth first, because a folder can only be deleted once it is
		// empty; for a plain file listFiles gives null.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	private String keyOf(DownloadTask task) {
		if (task == null || task.getNode() == null) {
			return null;
		}
		// Matches the task by its equals against the map values, holding the map's lock so the
		// walk cannot clash with a put.
		synchronized (tasks) {
			for (Map.Entry<String, DownloadTask> entry : tasks.entrySet()) {
				if (entry.getValue().equals(task)) {
					return entry.getKey();
				}
			}
		}
		// A task that is not in the map falls back to its node's section id, which is the key that
		// load uses.
		return task.getNode().getSectionId();
	}

	private void cancelRunning() {
		// Callers hold the manager's lock, which workers also need before they remove their key,
		// so the set cannot change during this loop.
		for (String key : running) {
			DownloadTask task = tasks.get(key);
			if (task != null) {
				task.cancel(true);
			}
		}
	}

	/** Starts waiting tasks while fewer than MAX_RUNNING run. */
	private void schedule() {
		List<String> keys;
		synchronized (tasks) {
			// The keys are copied under the map's lock, then each key is checked again under the
			// manager's lock, since pauses, deletes and worker ends can happen between two keys.
			keys = new ArrayList<String>(tasks.keySet());
		}
		for (String key : keys) {
			synchronized (this) {
				if (stopped || running.size() >= MAX_RUNNING) {
					// The walk ends as soon as the slot is taken, so later keys wait for the next
					// schedule call, which the ending worker makes.
					return;
				}
				DownloadTask task = tasks.get(key);
				if (task == null || running.contains(key) || paused.contains(key) || task.getNode().isDownloadOver()) {
					continue;
				}
				// A cancelled instance would leave its download loop at once, because
				// MCDownloadNode.download checks isCancelled before each read; a fresh task on the
				// same node and listener is put in its place.
				if (task.isCancelled()) {
					task = new DownloadTask(task.getNode(), task.getListener());
					tasks.put(key, task);
				}
				// The key is marked running before the worker is handed over, still under the
				// lock, so the next schedule call counts it.
				running.add(key);
				run(key, task);
			}
		}
	}

	private void run(final String key, final DownloadTask task) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} finally {
					synchronized (DownloadManager.this) {
						running.remove(key);
						// A task that is no longer the map's value for this key was deleted or
						// replaced by startDownload; such a task is left alone.
						if (!task.getNode().isDownloadOver() && tasks.get(key) == task) {
							// failed or stopped: it waits until started again
							paused.add(key);
							tasks.put(key, new DownloadTask(task.getNode(), task.getListener()));
						}
					}
					Logger.log(TAG, key + " ended");
					// Called after the lock is released, because schedule takes the locks itself.
					schedule();
				}
			}
		});
	}

	/** Reads the entries of the download table that the manager does not hold yet. */
	private void load() {
		// Reads every row each time; rows whose key is already in tasks are parsed and then
		// dropped.
		Context context = getContext();
		Cursor cursor = context.getContentResolver().query(DownloadColumns.CONTENT_URI,
				DownloadColumns.TABLE_COLUMNS, null, null, null);
		List<MCDownloadNode> nodes = readNodes(cursor, context);
		Map<String, MCDownloadNode> parents = new HashMap<String, MCDownloadNode>();
		List<MCDownloadNode> entries = new ArrayList<MCDownloadNode>();
		for (MCDownloadNode node : nodes) {
			// Parents are collected in a first pass so that children can find them in any row
			// order.
			if (node.isParent()) {
				node.childNodeList = new ArrayList<MCDownloadNode>();
				parents.put(node.getSectionId(), node);
				entries.add(node);
			}
		}
		for (MCDownloadNode node : nodes) {
			if (node.isParent()) {
				continue;
			}
			boolean courseware = node.nodeType == MCDownloadNodeType.MC_SFP_TYPE
					|| node.nodeType == MCDownloadNodeType.MC_SCORM_TYPE;
			// A courseware child belongs to the parent keyed by its resourceSection plus "SFP";
			// one without such a parent is dropped, and any other row becomes its own entry.
			MCDownloadNode parent = courseware ? parents.get(node.getResourceSection() + "SFP") : null;
			if (parent != null) {
				node.parentNode = parent;
				parent.childNodeList.add(node);
			} else if (!courseware) {
				entries.add(node);
			}
		}
		synchronized (this) {
			for (MCDownloadNode node : entries) {
				// A parent without a known size takes the sum of its children's sizes; children of
				// 300 and 700 bytes give 1000.
				if (node.isParent() && node.fileSize <= 0) {
					for (MCDownloadNode child : node.childNodeList) {
						node.fileSize += child.fileSize;
					}
				}
				if (!tasks.containsKey(node.getSectionId())) {
					tasks.put(node.getSectionId(), new DownloadTask(node));
					// A new entry clears any leftover paused mark for its key, so it is queued.
					paused.remove(node.getSectionId());
				}
			}
		}
	}

	private List<MCDownloadNode> readNodes(Cursor cursor, Context context) {
		List<MCDownloadNode> nodes = new ArrayList<MCDownloadNode>();
		// A null cursor gives an empty list, which load and deleteDownload then treat as no rows.
		if (cursor == null) {
			return nodes;
		}
		try {
			while (cursor.moveToNext()) {
				nodes.add(DownloadNodeLoaderImpl.readNode(cursor, context));
			}
		} finally {
			// The cursor is closed even if reading a row throws.
			cursor.close();
		}
		return nodes;
	}
}

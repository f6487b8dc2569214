package com.zaldevo.imooc.logic.init;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseIntArray;

import java.io.File;

import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.network.MCNetworkConfig;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.cache.ResultCache;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.ui.mymooc.MoocApplication;

/**
 * Sets up the logic layer once for the running application: the network settings, the image
 * cache, the login result cache and the download table.
 */
public class LogicInitializer {

	/** The login result cache; cleared on logout. */
	public static ResultCache cache;
	/** Unread counts by message kind, shown on the menu. */
	public static SparseIntArray unreadCounts = new SparseIntArray();

	private static boolean initialized = false;

	public static void initialize() {
		Context context = MoocApplication.getInstance();
		if (initialized || context == null) {
			return;
		}
		initialized = true;
		if (NetworkManager.getConfig() == null) {
			NetworkManager.setConfig(new MCNetworkConfig(context));
		}
		int memory = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 8 * 1024 * 1024);
		MCCacheManager.getInstance().init(context, "images", memory, Bitmap.CompressFormat.PNG, 100, MCCacheManager.CacheType.MEMORY);
		cache = ResultCache.getInstance();
		// the download folder under the storage the user chose in settings
		String storage = ConfigStore.getString(context, AppConstants.SETTINGS_PREFERENCE, "storagePath");
		if (storage.length() > 0) {
			AppConstants.downloadPath = storage + File.separator + "yiai" + File.separator + "download";
		}
		// the download table, read by the players and the course page before any download starts
		DownloadManager.getInstance();
	}
}

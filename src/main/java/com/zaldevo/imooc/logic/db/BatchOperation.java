package com.zaldevo.imooc.logic.db;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.zaldevo.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends several updates of one table to its provider as one batch.
 */
public class BatchOperation {

	private final Context context;

	public BatchOperation(Context context) {
		this.context = context;
	}

	/**
	 * Updates row set i with values[i] where where[i] (and whereArgs.get(i) when given) holds;
	 * yieldAllowed lets the provider pause between the updates. False means the batch failed and
	 * nothing was written.
	 */
	public boolean updateBatch(Uri uri, ContentValues[] values, String[] where, List<String[]> whereArgs, boolean yieldAllowed) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < values.length; i++) {
			ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri).withValues(values[i])
					.withSelection(where[i], whereArgs == null ? null : whereArgs.get(i)).withYieldAllowed(yieldAllowed);
			operations.add(builder.build());
		}
		try {
			context.getContentResolver().applyBatch(uri.getAuthority(), operations);
			return true;
		} catch (Exception e) {
			Logger.log("BatchOperation", "batch update failed: " + e.getMessage());
			return false;
		}
	}
}

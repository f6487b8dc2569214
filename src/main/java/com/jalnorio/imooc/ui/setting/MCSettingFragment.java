/*
 * A settings page that wires six rows to one click handler. Four rows open other screens, storage
 * opens a folder picker dialog, and logout signs the user out and then opens the login page. A
 * nickname change comes back through onActivityResult, which stores the name and broadcasts it.
 * Choosing a new storage folder saves it, rebuilds the download path and hands every file under
 * the old folder to DownloadNodeLoaderImpl together with both folders.
 */
package com.jalnorio.imooc.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnorio.imooc.logic.common.MCCommoContants;
import com.jalnorio.imooc.ui.login.MCNewLoginActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.model.MCCommonResult.MCResultCode;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.DownloadNodeLoaderImpl;
import com.zaldevo.imooc.ui.view.SdCardFolderDailogView;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 信息设置：个人资料、昵称、账号、意见反馈、存储位置、退出登录
 */
public class MCSettingFragment extends Fragment implements View.OnClickListener {

	/**
	 * Request code for the nickname screen; onActivityResult matches it and, separately, expects
	 * result code 4.
	 */
	private static final int REQUEST_NICKNAME = 4;
	/**
	 * Kept as a field so the picker's save and cancel callbacks, created before the dialog, can
	 * dismiss it. It is assigned before show, so it is set by the time either callback runs.
	 */
	private Dialog storageDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root view's layout_ attributes are ignored.
		View view = inflater.inflate(R.layout.mc_setting_layout, null);
		int[] ids = {R.id.setting_user, R.id.setting_nickname, R.id.setting_account,
				R.id.setting_suggest, R.id.setting_storage, R.id.setting_logout};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_user:
			startActivity(new Intent(getActivity(), SettingUserMoocActivity.class));
			break;
		case R.id.setting_nickname:
			Intent nickName = new Intent(getActivity(), SettingNickNameActivity.class);
			nickName.putExtra("oldNickName", ConfigStore.getValue(AppConstants.KEY_USER_NAME, getActivity()).toString());
			startActivityForResult(nickName, REQUEST_NICKNAME);
			break;
		case R.id.setting_account:
			startActivity(new Intent(getActivity(), SettingAccountActivity.class));
			break;
		case R.id.setting_suggest:
			startActivity(new Intent(getActivity(), NewSuggestActivity.class));
			break;
		case R.id.setting_storage:
			SdCardFolderDailogView folderView = new SdCardFolderDailogView(getActivity());
			folderView.setIExitListener(new SdCardFolderDailogView.ExitListener() {
				@Override
				public void save(String path) {
					// Read before the path changes, because the old folder is the source for the
					// files to move.
					String oldFolder = AppConstants.downloadPath;
					ConfigStore.putString(getActivity(), AppConstants.SETTINGS_PREFERENCE, "storagePath", path);
					// For example, picking /sdcard gives /sdcard/yiai/download.
					AppConstants.downloadPath = path + File.separator + "yiai" + File.separator + "download";
					storageDialog.dismiss();
					// the files already downloaded move to the new folder
					if (!oldFolder.equals(AppConstants.downloadPath)) {
						List<String> files = new ArrayList<String>();
						listFiles(new File(oldFolder), files);
						// Held in a final local because the callback runs later, when getActivity
						// may return null once the fragment is detached.
						final Activity activity = getActivity();
						new DownloadNodeLoaderImpl().convertCachedFiles(files, oldFolder, AppConstants.downloadPath, true, null, new AnalyzeCallback() {
							@Override
							public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
								// Only a failure is reported; success shows nothing.
								if (result.getResultCode() != MCResultCode.MC_RESULT_CODE_SUCCESS) {
									ToastUtil.show(activity, "已缓存文件处理失败");
								}
							}
						}, activity);
					}
				}

				@Override
				public void cancel() {
					storageDialog.dismiss();
				}
			});
			storageDialog = new Dialog(getActivity());
			storageDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			storageDialog.setContentView(folderView);
			storageDialog.show();
			break;
		case R.id.setting_logout:
			// Captured before the asynchronous logout, so the callback still has an activity to
			// start the login page from.
			final Activity activity = getActivity();
			MCCommoContants.loginOutApp(activity, new AnalyzeCallback() {
				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
					activity.startActivity(new Intent(activity, MCNewLoginActivity.class));
				}
			});
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects result code 4 rather than RESULT_OK; a missing or empty name changes nothing.
		if (requestCode == REQUEST_NICKNAME && resultCode == 4 && data != null) {
			String name = data.getStringExtra("newNickName");
			if (!TextUtils.isEmpty(name)) {
				// Saved under KEY_USER_NAME in the user-info preferences, then announced with
				// ACTION_NAME_CHANGED.
				PreferenceHelper.getInstance(getActivity(), AppConstants.PREF_USER_INFO).putString(AppConstants.KEY_USER_NAME, name);
				getActivity().sendBroadcast(new Intent(AppConstants.ACTION_NAME_CHANGED));
			}
		}
	}

	/**
	 * Walks the tree depth first and adds only file paths, never folders. A missing or unreadable
	 * folder, where listFiles returns null, adds nothing.
	 */
	private static void listFiles(File folder, List<String> files) {
		File[] children = folder.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				listFiles(child, files);
			} else {
				files.add(child.getAbsolutePath());
			}
		}
	}
}

/*
 * Lets the user replace their avatar. Touching the photo area starts the camera, which writes to a
 * per-login file under external storage, and clicking the other area opens the gallery. Either
 * picture then goes to a crop activity that returns a 200x200 square bitmap. The bitmap is saved
 * as JPEG over that same file and uploaded. When the reply carries a model, the new head URL is
 * stored, an update broadcast is sent and the activity finishes with result 8. The requests chain
 * through onActivityResult by code: 1 camera, 3 gallery, 6 crop. photoName must be set in onCreate
 * before any of them runs.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnorio.imooc.logic.model.DeleteUpdateModel;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoService;
import com.jalnorio.imooc.logic.service_.WebtrnUserInfoServiceInterface;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.jalnorio.yiai.R;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.UserInfoApi;
import com.zaldevo.imooc.logic.service.UserInfoApiImpl;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCUploadModel;
import com.zaldevo.imooc.logic.model.MCUserModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.CircleImageView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SettingUserPhotoMoocActivity extends MCBaseActivity implements AnalyzeCallback{
	private static final String TAG = "SelectPicActivity";
	public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 3;
	public static final String KEY_PHOTO_PATH = "photo_path";
	/**
	 * Directory shared by the camera output and the cropped avatar; it is created on demand before
	 * either is written.
	 */
	public static String HAND_IMAGE_PATH = Environment.getExternalStorageDirectory() + "/jalnorio/handimage";
	private CircleImageView handPhotoView;
	public String photoName;
	private Button cancelBtn;
	private Bitmap newHandPhoto;
	private LinearLayout dialogLayout;
	private Button takePhotoBtn, pickPhotoBtn;
	private MCUserModel userInfo = null;
	private ConfirmDialog loadingDialog;
	private UserInfoApi updateService;
	private Context context;
	String loginId;
	private Intent lastIntent;
	private DialogFactory dialogFactory=new DialogFactory();
	private File fileHandPath = new File(HAND_IMAGE_PATH);
	private WebtrnUserInfoServiceInterface service=new WebtrnUserInfoService();
	private String picPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_user_photo_layout);		
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		updateService = new UserInfoApiImpl();
		context = getApplicationContext();
		loginId = ConfigStore.getValue(
				AppConstants.KEY_LOGIN_ID, context).toString()
				.replace("", ""); 
		// Has a leading slash so it can be joined both as a child name and by plain concatenation:
		// loginId "abc" gives "/abc.jpg" and HAND_IMAGE_PATH + "/abc.jpg" at the camera result.
		photoName = "/" + loginId +".jpg";
		// Shifts the window 20px left and 100px up from the position its gravity gives it.
		params.x = -20;
		params.y = -100;
		win.setAttributes(params);
		// onTouch runs for every touch event delivered to the view, not only taps; returning false
		// leaves the event unconsumed.
		findViewById(R.id.photoLayout).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				takePhoto();
				return false;
			}
		});
		findViewById(R.id.DoPhotoLayout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("android.intent.action.PICK",null); 
		        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
		        // The gallery result goes through the same crop path as pickPhoto.
		        startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO); 
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 拍照
	 */
	private void takePhoto() {
		
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(!fileHandPath.exists()) {
				fileHandPath.mkdirs();
			}
			// The authority must match the FileProvider declared for this package. With
			// EXTRA_OUTPUT the camera writes the full image to this file instead of returning it,
			// so the camera app needs the write grant below.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(HAND_IMAGE_PATH, photoName)));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
		} else {
			Toast.makeText(SettingUserPhotoMoocActivity.this, "内存卡不存在", Toast.LENGTH_LONG).show();			
		}
	}
	/**
	 * 从相册选取
	 */
	private void pickPhoto() 
	{		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");// 相片类型
		startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Camera and gallery results pass this gate even with a null intent; other codes,
		// including the crop code 6, get through only when an intent came back.
		if(intent != null || requestCode == SELECT_PIC_BY_TACK_PHOTO 
				|| requestCode == 2
				|| requestCode == 0 ||  requestCode == SELECT_PIC_BY_PICK_PHOTO)
		{
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO)
			{
				if (intent != null)
				{
					startPhotoZoom(intent.getData());
				}
			}
			else if (requestCode == SELECT_PIC_BY_TACK_PHOTO)
			{
				// With EXTRA_OUTPUT set, the camera returns no data intent, so the image is
				// located again from the same path it was told to write.
				if (resultCode != RESULT_CANCELED)
				{
					String path = HAND_IMAGE_PATH + photoName;
					startPhotoZoom(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider",
							new File(path)));
				}
				else
				{
					// On cancel a result is prepared, but the activity stays open for another
					// attempt.
					Intent i=new Intent(SettingUserPhotoMoocActivity.this,SettingUserMoocActivity.class);
					setResult(RESULT_CANCELED, i);
				}
				
			}
			else if (requestCode == 0)
			{
				if (intent != null)
				{
					// For request 0 the caller receives the raw "bitmap" bytes under the same key,
					// with RESULT_CANCELED, and this screen closes.
					byte[] bitmap = intent.getByteArrayExtra("bitmap");
					Intent i=new Intent(SettingUserPhotoMoocActivity.this,SettingUserMoocActivity.class);
					i.putExtra("bitmap", bitmap);
					setResult( RESULT_CANCELED, i);
					finish();
				}
				
				
			}
			else if (requestCode == 6)
			{
				if (intent != null)
				{
					setPicToView(intent);
				}
				else
				{
					Toast.makeText(getApplicationContext(), "没有找到图片资源", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	
	
	public void startPhotoZoom(Uri uri)
	{
		// Requests a 1:1 crop scaled to 200x200. "return-data" makes the crop activity put the
		// bitmap in the "data" extra, which setPicToView reads under request code 6.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The crop activity runs in another process and needs this grant to read a FileProvider
		// URI such as the camera file.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 6);
	}
	
	/**
	 * Writes the cropped bitmap over the per-login file, starts the upload and handles its reply.
	 * Nothing happens if the crop result has no extras.
	 */
	private void setPicToView(Intent intent)
	{
		Bundle bundle=intent.getExtras();
		if(bundle!=null){
		newHandPhoto = (Bitmap) intent.getExtras().getParcelable("data");
		File path;
		path = new File(HAND_IMAGE_PATH);
		if(!path.exists())
		{
			path.mkdirs();
		}
		
		File file=new File(path, photoName);
		
	    	// The camera original lives at this same path, so it is replaced by the cropped
	    	// version.
	    	if (file.exists())
	    	{
				file.delete(); 
			}

		FileOutputStream fileOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(file);
			// Quality 100 keeps the cropped 200x200 image at maximum JPEG quality.
			newHandPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);// 把数据写入文件
			List<String> listValues = new ArrayList<String>();
			listValues.add(file.getAbsolutePath());
			
			
			loadingDialog=dialogFactory.createLoadingDialog(SettingUserPhotoMoocActivity.this, "亲，你的头像正在修改中，\n请耐心等待一下下~", 0);
			// Kept in a field so the upload callback can pass the local path on to the caller.
			picPath=file.getAbsolutePath();
			service.uploadAvatar(file.getAbsolutePath(),new AnalyzeCallback(){

				@Override
				public void OnAnalyzeBackBlock(MCServiceResult serviceResult,
						List listValues) {
					System.out.println(serviceResult);
					if(listValues!=null&&listValues.size()>0)
					{
						DeleteUpdateModel updateModel = (DeleteUpdateModel) listValues.get(0);
						
						// The toast depends on errorcode 1 or success "true", but the URL is saved
						// and the activity finishes whenever a model is returned, whatever those
						// flags say.
						if (serviceResult.getErrorcode() == 1 || "true".equals(updateModel.getSuccess()))
						{
							ToastUtil.show(context, "修改头像成功！");
						}
						// The server returns a relative photo path, which is prefixed with the
						// base URL and stored both as a string setting and through saveHeadUrl.
						ConfigStore.putString(SettingUserPhotoMoocActivity.this, "headUrl", "headUrl", MCInitInformation.WEBTRN_TEST_LOCAL_URL+((DeleteUpdateModel) listValues.get(0)).getPhoto());
						ConfigStore.saveHeadUrl(MCInitInformation.WEBTRN_TEST_LOCAL_URL+((DeleteUpdateModel) listValues.get(0)).getPhoto() , SettingUserPhotoMoocActivity.this);
						Intent intent=new Intent(SettingUserPhotoMoocActivity.this,MCPersonComInfoActivity.class);
						intent.putExtra("url", picPath);
						intent.setAction(AppConstants.ACTION_PERSON_INFO_UPDATE);
						sendBroadcast(intent);
						// Result code 8 tells the caller that a new avatar was uploaded, and the
						// intent carries the local path in "url".
						setResult(8, intent);
						finish();
					}
				}
				
			},context);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ToastUtil.show(context, "设置失败");
		} finally {
			if (fileOutputStream != null) {
				try{
					fileOutputStream.close();
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}

		}
		}
	}
	/**
	 * Takes the first upload model only: its short path becomes the entity id for loadUserById,
	 * and its link becomes the new head URL once that call succeeds.
	 */
	private void uploadNewPhoto(List<MCUploadModel> models) {
		if (models != null && models.size() > 0) {
			String entityId = models.get(0).getShortPath();
			final String filePath = models.get(0).getLink();
			updateService.loadUserById(entityId, new AnalyzeCallback() {
				@Override
				public void OnAnalyzeBackBlock(MCServiceResult result,
						List models) {
					// The dialog is dismissed before the result is checked, so it closes on
					// failure as well as success.
					if (loadingDialog.isVisible()) {
						loadingDialog.dismiss();
					}
					// Network failure and generic failure get separate toasts. Any other result
					// code counts as success, which updates the view, the stored head URL and
					// sends ACTION_HEAD_CHANGED.
					if(result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE){
						dialogFactory.showToast(SettingUserPhotoMoocActivity.this, "联网失败！");
					}else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_FAILURE) {
						dialogFactory.showToast(SettingUserPhotoMoocActivity.this,"保存失败！");
					} else {
						dialogFactory.showToast(SettingUserPhotoMoocActivity.this,"头像修改成功");
						handPhotoView.setImageUrl(filePath);
						PreferenceHelper.getInstance(SettingUserPhotoMoocActivity.this, AppConstants.PREF_USER_INFO).putString(AppConstants.KEY_HEAD_URL, filePath);
						Intent changedIntent = new Intent(AppConstants.ACTION_HEAD_CHANGED);
						changedIntent.putExtra("path", filePath);
						sendBroadcast(changedIntent);
					}
				}
			}, this);
		}
		
	}

	/**
	 * Tells the reply shapes apart by list size: three items carry the new file path first, two
	 * are a plain success, and one is a user model whose image URL is shown if it is not blank.
	 */
	@Override
	public void OnAnalyzeBackBlock(MCServiceResult serviceResult,
			@SuppressWarnings("rawtypes") List listValues)
	{// 首先看数据是否为空，然后得到新的文件路径，进行后续操作
		if (serviceResult == null && listValues == null) {
			ToastUtil.show(this, "设置失败");
		} else if (listValues.size() ==3) {
			// Shows the locally cropped bitmap right away rather than downloading the uploaded
			// copy.
			handPhotoView.setImageBitmap(newHandPhoto);			
			String filePath = (String) listValues.get(0);
			PreferenceHelper.getInstance(SettingUserPhotoMoocActivity.this, AppConstants.PREF_USER_INFO).putString(AppConstants.KEY_HEAD_URL, filePath);
			Intent intent = new Intent(AppConstants.ACTION_HEAD_CHANGED);
			intent.putExtra("path", filePath);
			sendBroadcast(intent);
			ToastUtil.show(this, "设置成功");
		} else {
			if(listValues.size() == 2){
				ToastUtil.show(this, "设置成功");
			}
			if (listValues.size() == 1) {
				userInfo = (MCUserModel) listValues.get(0);
				// A blank URL leaves the current image in place.
				if (userInfo.getImageUrl() == null || userInfo.getImageUrl().trim().equals("")) {
					
				}
				else {
					handPhotoView.setImageUrl(userInfo.getImageUrl(),MCCacheManager.getInstance().getImageLoader());
				}
			}
		}
		
	}
}

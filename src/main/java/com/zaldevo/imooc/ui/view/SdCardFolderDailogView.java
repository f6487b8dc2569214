/*
 * Dialog body for choosing between two storage roots, labelled phone (index 0) and SD card (index
 * 1), with each one's free space shown. A check image's drawable level holds the choice, where 1
 * is selected. The path stored in ConfigStore sets the first choice, the rows switch it, and
 * Continue passes the chosen path to ExitListener.save while Cancel calls cancel. getStoragePaths
 * must return at least two entries.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.utils.FileUtils;

public class SdCardFolderDailogView extends LinearLayout implements View.OnClickListener
{
  private ExitListener exitListener;
  private Context context;
  private ImageView phoneCheckImage;
  private ImageView sdcardCheckImage;
  private String[] folderPaths;

  public SdCardFolderDailogView(Context context)
  {
    super(context);
    this.context = context;
    View view = LayoutInflater.from(this.context).inflate(R.layout.sdcard_dialog_layout, null);
    View cancel = view.findViewById(R.id.cancle_tv);
    View continu = view.findViewById(R.id.continue_tv);
    view.findViewById(R.id.sdcard_layout).setOnClickListener(this);
    view.findViewById(R.id.phone_layout).setOnClickListener(this);
    this.phoneCheckImage=((ImageView)view.findViewById(R.id.phone_check_img));
    this.sdcardCheckImage=((ImageView)view.findViewById(R.id.sdcard_check_img));
    TextView phone_tv=(TextView)view.findViewById(R.id.phone_size);
    TextView sdcard_tv=(TextView)view.findViewById(R.id.sdcard_size);
    // Free space of storage path 0 is formatted into the phone label, and path 1 into the SD card
    // label.
    phone_tv.setText(this.context.getString(R.string.sdcard_size_label,FileUtils.formatFileSize(FileUtils.getAvailableSize(FileUtils.getStoragePaths(this.context)[0]))));
    sdcard_tv.setText(this.context.getString(R.string.sdcard_size_label,FileUtils.formatFileSize(FileUtils.getAvailableSize(FileUtils.getStoragePaths(this.context)[1]))));
    cancel.setOnClickListener(this);
    continu.setOnClickListener(this);
    addView(view);
    folderPaths=FileUtils.getStoragePaths(this.context);
    // The phone option starts selected only when the stored path equals path 0; any other stored
    // path selects the SD card.
    if(ConfigStore.getStoragePath(this.context).equals(folderPaths[0])){
        this.phoneCheckImage.getDrawable().setLevel(1);
    	this.sdcardCheckImage.getDrawable().setLevel(0);
    }else{
    	this.phoneCheckImage.getDrawable().setLevel(0);
    	this.sdcardCheckImage.getDrawable().setLevel(1);
    }
  }

  public void onClick(View v)
  {
    // With no listener set, every click is ignored, including switching between the two rows.
    if (this.exitListener != null) {
      if (v.getId() == R.id.continue_tv) {
    	  // The phone check's level is the selection: level 0 means the SD card path is saved, any
    	  // other level means the phone path.
    	  if(this.phoneCheckImage.getDrawable().getLevel()==0){
    		  exitListener.save(folderPaths[1]);
    	  }else{
    		  exitListener.save(folderPaths[0]);
    	  }
      }else if (v.getId() == R.id.cancle_tv) {
    	  exitListener.cancel();
      }else if (v.getId() == R.id.phone_layout) {
    	  this.phoneCheckImage.getDrawable().setLevel(1);
      	  this.sdcardCheckImage.getDrawable().setLevel(0);
      }else if (v.getId() == R.id.sdcard_layout) {
    	  this.phoneCheckImage.getDrawable().setLevel(0);
      	  this.sdcardCheckImage.getDrawable().setLevel(1);
      }
    }
  }

  public void setIExitListener(ExitListener listener)
  {
    this.exitListener = listener;
  }

  public static abstract interface ExitListener
  {
	  public abstract void save(String path);
	  public abstract void cancel();
  }
}

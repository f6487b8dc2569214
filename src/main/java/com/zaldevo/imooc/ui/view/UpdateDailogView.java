/*
 * Dialog body for an app update prompt that shows the given text and sends the update and cancel
 * buttons to an UpdateListener. For a forced upgrade, cancel sends an empty message to the Handler
 * instead of calling onCancel when a Handler is set.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.define.MCBaseDefine;

public class UpdateDailogView extends LinearLayout implements View.OnClickListener
{
  private UpdateListener listener;
  private Context context;
/**
 * Handler that gets message 0 when a forced upgrade is cancelled; it may be null.
 */
private Handler handler;

public Handler getHandler() {
	return handler;
}

public void setHandler(Handler handler) {
	this.handler = handler;
}


private MCBaseDefine.MCUpgradeType upgradeType;



  public UpdateDailogView(Context context,String content,MCBaseDefine.MCUpgradeType upgradeType,Handler handler)
  {
    super(context);
    this.context = context;
    this.upgradeType=upgradeType;
    this.handler=handler;
    View view = LayoutInflater.from(this.context).inflate(R.layout.customdialog_layout, null);
    // The content text is set only if the layout has a view with the content id.
    View contentView = view.findViewById(R.id.content);
    if (contentView != null)
      ((TextView)contentView).setText(content);
    View cancel = view.findViewById(R.id.cancelButton);
    View update = view.findViewById(R.id.updateButton);
    ((TextView)cancel).setOnClickListener(this);
    ((TextView)update).setOnClickListener(this);
    addView(view);
  }

  public void onClick(View v)
  {
    // Nothing happens on either button until setNetworkListener has been called.
    if (v.getId() == R.id.updateButton)
    {
      if (this.listener != null)
        this.listener.onUpdate(upgradeType);
    }
    else if (v.getId() == R.id.cancelButton)
      if (this.listener != null){
    	  //如果是强制升级，点击取消时优先交给handler处理
    	  if (upgradeType==MCBaseDefine.MCUpgradeType.MC_UPGRADE_TYPE_MUST_UPGRADE){
    		  // When the Handler is used, onCancel is not called; the Handler's owner must close
    		  // the dialog or take other action.
    		  if(handler !=null){
    			  handler.sendEmptyMessage(0);
    		  }else{
    			  listener.onCancel();  
    		  }
    	  }else{
    	  this.listener.onCancel();
    	  }
      }
  }

  public void setNetworkListener(UpdateListener listener)
  {
    this.listener = listener;
  }

  public static abstract interface UpdateListener
  {
    public abstract void onCancel();

    public abstract void onUpdate(MCBaseDefine.MCUpgradeType mcuptype);
  }
}

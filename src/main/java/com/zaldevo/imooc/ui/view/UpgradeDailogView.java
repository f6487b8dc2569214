/*
 * Dialog body with a cancel button and a background button whose labels can be replaced, plus
 * setters for title and content text. Clicks are sent to an UpgradeListener once one is set.
 */
package com.zaldevo.imooc.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

public class UpgradeDailogView extends LinearLayout implements View.OnClickListener{

	private Context context;
	private UpgradeListener listener;
	private TextView titleText;
	private TextView contentText;

	/**
	 * A null label argument keeps the text from the layout.
	 */
	public UpgradeDailogView(Context context, String canceltext, String backgrounderText) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(this.context).inflate(R.layout.upgrade_dialog_layout, null);
		TextView updateCancel = (TextView) view.findViewById(R.id.update_cancel);
		if(canceltext != null){
			updateCancel.setText(canceltext);
		}
		TextView updateBackgrounder = (TextView) view.findViewById(R.id.update_backgrounder);
		if(backgrounderText != null){
			updateBackgrounder.setText(backgrounderText);
		}
		updateCancel.setOnClickListener(this);
		updateBackgrounder.setOnClickListener(this);
		titleText = (TextView) view.findViewById(R.id.title);
		contentText = (TextView) view.findViewById(R.id.content);
		addView(view);
	}
	
	/**
	 * Title and content may be set at any time after construction; they are skipped if the layout
	 * lacks those views.
	 */
	public void setTitle(CharSequence text){
		if(titleText != null){
			titleText.setText(text);
		}
	}
	
	public void setContent(CharSequence text){
		if(contentText != null){
			contentText.setText(text);
		}
	}


	/**
	 * Clicks before setNetworkListener is called are ignored.
	 */
	public void onClick(View v) {
		if(v.getId()==R.id.update_cancel){
			if(listener != null){
				listener.onCancel();
			}
		}else if(v.getId()==R.id.update_backgrounder){
			if(listener != null){
				listener.onBackground();
			}
		}
	}
	
	public void setNetworkListener(UpgradeListener listener){
		this.listener = listener;
	}

	public interface UpgradeListener{
		public void onCancel();
		
		public void onBackground() ;
	}
}

/*
 * Nickname editor opened with the current name in the "oldNickName" extra. The back icon closes
 * the screen without a result. Submit returns the text as "newNickName" with result code 4, unless
 * the text is blank.
 */
package com.jalnorio.imooc.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

/**
 * 修改昵称
 */
public class SettingNickNameActivity extends MCBaseActivity implements View.OnClickListener{
	
	private ImageView im_back;                   //标题栏图片
	private TextView tv_title;                   //标题栏文本
	private TextView tv_submit;                  //提交文本
	
	private EditText et_content;                 //内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_nickname);
		
		// Must come before setText below, since it is what assigns et_content.
		initViewAndClickListener();
		
		//获取上一次的数据
		String oldNickName=getIntent().getStringExtra("oldNickName");
		et_content.setText(oldNickName);
		
	}
	
	//初始化View与点击事件
	private void initViewAndClickListener() {
		
		im_back = (ImageView) findViewById(R.id.back);
		im_back.setOnClickListener(this);
		
		// The title bar's "edit" view is reused as the submit button by making it visible and
		// relabelling it.
		tv_submit = (TextView) findViewById(R.id.edit);
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setText("提交");
		tv_submit.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.title_label);
		tv_title.setText("昵称修改");
		
		et_content = (EditText) findViewById(R.id.nickname);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			//返回
			finish();
			break;
		case R.id.edit:
			//提交
			String content = et_content.getText().toString();
			// Only the trimmed text is tested, but the untrimmed text is returned: "   " is
			// rejected, while " Ann " comes back with its spaces.
			if (content.trim().equals("")) {
				
				ToastUtil.show(getApplicationContext(), "昵称不能为空");
				
			}else {
				//Intent填充好数据，直接返回
				Intent dataIntent = new Intent();
				dataIntent.putExtra("newNickName", content);
				
				// The caller must test for result code 4, not RESULT_OK.
				setResult(4, dataIntent);
				finish();
			}
			break;

		default:
			// Only views registered above reach onClick, so this branch is hit only by an id the
			// switch does not list.
			ToastUtil.show(getApplicationContext(), "点击无效！！");
			break;
		}
		
	}
}

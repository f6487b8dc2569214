/*
 * Shows the pre-exam description screen for one paper: its name, time, optional time limit and a
 * per-question-type breakdown, all read from the MCExamModel parcel in the starting intent along
 * with a batch code. The start button launches MCExamDoActivity for a result, but only when the
 * network is available. When that screen returns 200 or 202, the code and data are passed on to
 * this screen's caller. Any other result just closes this screen.
 */
package com.zaldevo.imooc.ui.exam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.enums.TimeStyle;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.model.MCExamInfo;
import com.zaldevo.imooc.logic.model.MCExamModel;
import com.zaldevo.imooc.logic.model.MCExamStructureInfoModel;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.Map.Entry;

/**
 * 考试说明页面
 *
 */
public class MCExamDescActivity extends MCBaseActivity implements OnClickListener{
	private static final String TAG="MCExamDescActivity";
	private MCExamModel examModel;//试卷描述模型对象
	private String batchCode;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_exam_desc);
	    Intent intent = this.getIntent();
		if(intent!=null){
			// Everything below dereferences examModel, so the starting intent is expected to carry
			// the "MCExamModel" extra.
			examModel=intent.getParcelableExtra("MCExamModel");
			batchCode=intent.getStringExtra("batchCode");
		}
		TextView title=(TextView)findViewById(R.id.tv_title);
		title.setText(examModel.getExamName());
		TextView time=(TextView)findViewById(R.id.tv_time);
		time.setText(examModel.formatTime(TimeStyle.Y));
		if(examModel.getExamTime()>0){
			TextView constitute=(TextView)findViewById(R.id.tv_limit_time);
			// The exam time is treated as milliseconds and divided down to minutes, e.g. 5400000 /
			// 60 / 1000 = 90, shown as "90分钟". The limit row only becomes visible when a positive
			// time exists.
			constitute.setText(String.valueOf((examModel.getExamTime()/60/1000)+"分钟"));
			findViewById(R.id.rl_limit_time).setVisibility(View.VISIBLE);
		}
		TextView constitute=(TextView)findViewById(R.id.tv_constitute);
		StringBuffer sb=new StringBuffer();
		MCExamInfo ti=examModel.getExamInfo();
		if(ti!=null&&ti.structures!=null&&!ti.structures.isEmpty()){
			for(Entry<String, MCExamStructureInfoModel> entry:ti.structures.entrySet()){
				String name="";
				MCExamStructureInfoModel info=entry.getValue();
				// Entries with a zero count are skipped. A type outside the three known names
				// still gets a line, with an empty name prefix.
				if(info.count>0){
					if(info.type.equals("单选题")){
						name="单选题";
					}else if(info.type.equals("多选题")){
						name="多选题";
					}else if(info.type.equals("判断题")){
						name="判断题";
					}
					// Each entry adds one line, e.g. count 10 and score 20 give "单选题10题,共20分;\n".
					sb.append(name+info.count+"题,共"+info.score+"分;\n");
				}
			}
		}
		if(sb.toString()!=null&&!sb.toString().equals("")){
			// The trailing ";\n" of the last line is swapped for "。\n", so two entries end as
			// "…分;\n…分。\n". With no entries the view keeps its layout text.
			constitute.setText(sb.toString().replaceFirst(";\n$", "")+"。\n");
		}
		
	    findViewById(R.id.bt_start).setOnClickListener(this);
    }
	
	@Override
    public void onClick(View v) {
	    v.getId();
	    if(NetworkManager.isNetworkAvailable(this)){
	    	Intent intent = new Intent(this, MCExamDoActivity.class);
	    	intent.putExtra("mcExamModel", examModel);
	    	intent.putExtra("batchCode", batchCode);
	    	startActivityForResult(intent, 0);
	    }else{
	    	ToastUtil.show(this, "请您检查网络连接!");
	    }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // 200 and 202 are forwarded upward with their data. Any other code, including a cancel,
	    // closes this screen without setting a result here.
	    if(resultCode==202||resultCode==200){
	    	setResult(resultCode, data);
	    	finish();
	    }else{
	    	finish();
	    }
    }
}

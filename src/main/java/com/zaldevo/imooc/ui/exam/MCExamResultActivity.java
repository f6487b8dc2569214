/*
 * Shows the outcome of an exam: score, pass state, best score so far and a banded encouragement
 * icon and message. Data comes either from an already completed paper (isComplete, values read
 * from MCExamModel) or from a fresh attempt (MCExamResultModel). Leaving is reported to the caller
 * through result codes: 200 from the back or title button on a fresh attempt, 205 to retake, and
 * 202 to view the analysis. For a completed paper, "look" fetches the answered questions through
 * CourseDataService and opens MCExamDoActivity in review mode. getBatchCode picks the record id
 * from whichever model applies.
 */
package com.zaldevo.imooc.ui.exam;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.model.MCExamModel;
import com.zaldevo.imooc.logic.model.MCExamQuesModel;
import com.zaldevo.imooc.logic.model.MCExamResultModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.utils.DensityUtil;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试结果界面
 *
 */
public class MCExamResultActivity extends MCBaseActivity implements OnClickListener{
	private static final String TAG="MCExamResultActivity";
	private MCExamResultModel resultModel;
	private boolean isComplete;
	private TextView resultTextView;
	private TextView historyTextView;
	private TextView stateTextView;
	private TextView iconDescView;
	private Button lookButton;
	private MCExamModel examModel;
	private Button againButton;
	private BaseTitleView titleView;
	private CourseDataService questionService;
	private Handler handler=new Handler();
	private String batchCode;
	private DialogFactory helper = new DialogFactory();
	private ConfirmDialog loadingDialog;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_selfexam_reuslt);
	    Intent intent = this.getIntent();
	    if(intent!=null){
	    	batchCode=getIntent().getStringExtra("batchCode");
		    examModel = intent.getParcelableExtra("MCTestModel");//试卷描述模型对象
		    // isComplete decides which model supplies the score and record id throughout. When it
		    // is true, resultModel may be absent, which bindListeners allows for.
		    isComplete = (boolean) intent.getBooleanExtra("isComplete", false);
		    resultModel= intent.getParcelableExtra("examResultModel");//试卷答题结果模型对象
	    }
	    bindViews();
	    bindListeners();
	    if(isComplete||examModel.getViewTestPaperAnswer()==1){
	    	LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)lookButton.getLayoutParams();
	    	// The side margins are given in dp and converted to pixels, so they scale with screen
	    	// density.
	    	lp.leftMargin=DensityUtil.dip2px(this, 18.0F);
	    	lp.rightMargin=DensityUtil.dip2px(this, 18.0F);
	    }
	    refreshResultView();
    }
	private void showPassState(String maxScore){
		// maxScore must be an integer string. The paper counts as passed only at 100 or more, e.g.
		// "85" shows 未通过 in red.
		int score= Integer.parseInt(maxScore);
		if(score>=100){
			stateTextView.setText("通过");
		}else{
			stateTextView.setText("未通过");
			stateTextView.setTextColor(Color.RED);
		}
	}
	
	
	private void refreshResultView() {
	    //根据是否完成更新控件
		if(isComplete){
			showPassState(examModel.getMaxScore());//判断是否通过
			resultTextView.setText("本次成绩："+examModel.getScore()+"分");
		}else{
			resultTextView.setText("本次成绩："+resultModel.getScore()+"分");
			// For a fresh attempt, pass state is judged on the larger of best score and this
			// score, e.g. max 80 and score 100 gives 80-100 < 0, so "100" is checked and shows 通过.
			if(Integer.parseInt(resultModel.getMaxScore())-Integer.parseInt(resultModel.getScore())>0){
				showPassState(resultModel.getMaxScore());//判断是否通过
			}else{
				showPassState(resultModel.getScore());//判断是否通过
			}
		}
		titleView.setTitle(examModel.getExamName());
		String s = "";
		if(isComplete){
			s = examModel.getScore()+"";
		}else{
			s = resultModel.getScore();
		}
		// i stays 0 when the score does not parse, so an unreadable score falls into the lowest
		// band.
		int i = 0;
		try {
		    i = Integer.valueOf(s);
		} catch (NumberFormatException e) {
		    e.printStackTrace();
		}
		// The bands are below 60, 60 to 79 and 80 to 100, e.g. 75 picks test_sum2. A score above
		// 100 matches no band and leaves the icon and message unchanged.
		if(i < 60){
		    Drawable drawable = getResources().getDrawable(R.drawable.test_sum3);
		    iconDescView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		    iconDescView.setText("还有很大的提升空间，不要放弃!");
		}else if(i >= 60 && i < 80){
		    Drawable drawable = getResources().getDrawable(R.drawable.test_sum2);
		    iconDescView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		    iconDescView.setText("只要在努力一点点，就有很大的进步!");
		}else if(i >= 80 && i <= 100){
		    Drawable drawable = getResources().getDrawable(R.drawable.test_sum1);
		    iconDescView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		    iconDescView.setText("成绩已经很好了，继续努力!");
		}
    }

	private void bindListeners() {
	    lookButton.setOnClickListener(this);
	    againButton.setOnClickListener(this);
		titleView.findViewById(R.id.left_img).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only a fresh attempt returns 200 with its score, plus "decrement" when the paper
            	// allows viewing answers. A completed paper closes with no result set here.
            	if(!isComplete){
            		Intent intent = new Intent();
            		intent.putExtra("scoreFromResult", resultModel.getScore());//设置返回值
            		if(examModel.getViewTestPaperAnswer()>0){
            			intent.putExtra("decrement", true);
            		}
            		setResult(200, intent);
            	}
            	finish();
            }
        });
		if(!TextUtils.isEmpty(examModel.getMaxScore())){
			// The larger of the two best scores is shown, e.g. result 85 and exam 90 make b1 ≥ b2,
			// so the exam's "90" appears. With no resultModel, oldM is 0 and the exam value wins.
			// Both strings must parse as numbers.
			double oldM = resultModel == null ? 0 : Double.parseDouble(resultModel.getMaxScore());
			double newM = Double.parseDouble(examModel.getMaxScore());
			BigDecimal b1 = new BigDecimal(newM);
			BigDecimal b2 = new BigDecimal(oldM);
			if(b1.compareTo(b2) < 0){
				historyTextView.setText("历史最高分："+resultModel.getMaxScore()+"分");
			}else{
				historyTextView.setText("历史最高分："+examModel.getMaxScore()+"分");
			}
		}else{
		    historyTextView.setVisibility(View.GONE);
		}
    }
	
	private void bindViews() {
	    lookButton=(Button)findViewById(R.id.bt_look);
	    againButton=(Button)findViewById(R.id.bt_agin);
	    iconDescView=(TextView)findViewById(R.id.tv_desc_icontv);
	    historyTextView=(TextView)findViewById(R.id.tv_desc_history);
	    resultTextView=(TextView)findViewById(R.id.tv_desc_exam_result);
	    stateTextView=(TextView)findViewById(R.id.tv_cj1);
	    titleView = (BaseTitleView)findViewById(R.id.rl_titile);
    }

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bt_agin) {
			int ex = examModel.getExamHistoryTimes();//已考试次数
			int e = examModel.getMaxExamTimes();//总次数
			//考试机会已经用完，不能再次进入考试了
			if(e != 0 && ex>=e){
				ToastUtil.show(this, "考试机会已经用完，不能再次进入考试。");
			}else{
				// The exam screen below restarts the paper on 205.
				setResult(205);
				finish();
			}
		} else if (id == R.id.bt_look) {
			// A fresh attempt shows the analysis on the exam screen below (202); a completed
			// paper loads its answered questions.
			if(isComplete){
				loadAnswersDelayed();
			}else{
				finishWithScore();
			}
		}
	}
	
	/*
	 * 显示加载动画框
	 */
	private void showLoadingDialog() {
		// The dialog is made non-cancelable so it stays up until the question request's callback
		// dismisses it.
		loadingDialog = helper.createLoadingDialog(this, "正在获取答案,请稍等!", 0);
		loadingDialog.setCancelable(false);
	}

	/*
	 * 隐藏加载动画
	 */
	private void dismissLoadingDialog() {
		// The null check covers a dismiss before any dialog was created.
		if (loadingDialog != null && loadingDialog.isVisible()) {
			loadingDialog.dismiss();
		}
	}
	
	private void loadAnswersDelayed(){
		// The loading dialog and question request both start 200 ms later, on the handler's
		// thread.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				MCExamResultActivity.this.showLoadingDialog();
				loadQuestions();
			}
		}, 200);
	}

	//考试结束并获取分数
	private void finishWithScore() {
		// The request result is only logged. The screen returns 202 with this attempt's score at
		// once, without waiting for the callback.
		new CourseDataService().requestExamQuestions(this.getBatchCode(), new AnalyzeCallback() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
				Log.d(TAG, result.toString());
			}
			
		}, this);
			Intent intent = new Intent();
			intent.putExtra("scoreFromResult", resultModel.getScore());//设置返回值
			setResult(202, intent);
			finish();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through the title's left button, so both exits share the same
		// result-setting logic. Other keys get default handling.
		boolean consumed = true;
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			titleView.findViewById(R.id.left_img).performClick();//模拟顶部导航左键返回这一事件，做一次处理
			break;
		default:
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}
	
	public String getBatchCode(){
		//考试完成时取试卷的记录ID，否则取答题结果的记录ID
		if(isComplete){
			return examModel.getRecordId();
		}else{
			return resultModel.getRecordId();
		}
	}
	
	private void loadQuestions() {
		questionService = new CourseDataService();
		questionService.requestExamQuestions(getBatchCode(), new AnalyzeCallback<MCExamQuesModel>() {

			@Override
			public void OnAnalyzeBackBlock(MCServiceResult result, List<MCExamQuesModel> data) {
				// Success is either errorcode 1 or a success result code. The question list is
				// cast to ArrayList to travel as a parcelable list to MCExamDoActivity in review
				// mode ("isComplete" true). This screen then finishes, so leaving the review does
				// not return here.
				if (result.getErrorcode() == 1 || result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
					//请求成功
					MCExamResultActivity.this.dismissLoadingDialog();
					Intent intent = new Intent();
					intent.putExtra("isComplete", true);//标记为考试结束
					intent.putExtra("mcExamModel", examModel);
					intent.setClass(MCExamResultActivity.this, MCExamDoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelableArrayList("MCTestQuesModelList", (ArrayList)data);//将题库问题集添加过去
					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				} else {
					// Each failure shows a toast, dismisses the dialog and stays on this screen.
					// An empty result gets its own message, and network failure and any other code
					// share the same one.
					if (result
							.getResultCode() ==MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
						ToastUtil.showToast(MCExamResultActivity.this,"网络连接失败了,请您稍后重试!",200);
						MCExamResultActivity.this.dismissLoadingDialog();
						//网络错误
					} else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {//返回数据为空
						ToastUtil.showToast(MCExamResultActivity.this,"获取数据失败了,请您稍后重试!",200);
						MCExamResultActivity.this.dismissLoadingDialog();
					} else {
						ToastUtil.showToast(MCExamResultActivity.this,"网络连接失败了,请您稍后重试!",200);
						MCExamResultActivity.this.dismissLoadingDialog();
					}
				}
			}
		}, this);
	}
}

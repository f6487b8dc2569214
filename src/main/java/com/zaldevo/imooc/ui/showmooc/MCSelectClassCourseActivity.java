/*
 * Builds the selection list at run time inside the selectLayoutSite container: a heading row and a
 * divider, then one row for each entry of the class or course type list. The "type" extra decides
 * which list is used, and the list is taken from the MyCourseType in the "model" extra. Each row
 * holds a touchable name and a hidden copy of the same name, whose id is derived from the visible
 * one. onTouch maps the touched id to the hidden view and returns its text. Rows are stacked with
 * RelativeLayout BELOW rules through lastLine, so they must be added in order.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.model.MyCourseType;

import java.util.List;

/**
 * A dialog-style list of class or course types. Touching a name returns a result with code 5 (the
 * name as "siteCode") and finishes.
 */
public class MCSelectClassCourseActivity extends Activity implements OnTouchListener {

	private Context appContext;
	/**
	 * Holds the most recent divider. Each new row is placed below it, so it is replaced for every
	 * row before the next row is built.
	 */
	private View lastLine;
	private RelativeLayout siteLayout;
	private String pendingName;
	private String pendingValue;
	private MyCourseType courseType;
	List<MyCourseType> courseTypes;
	private String listType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_site_layout);
	    // Moves the dialog window by -20 and -100 from its default position.
	    android.view.WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值    
	    p.x=-20;
	    p.y=-100;
	    getWindow().setAttributes(p);     //设置生效
		appContext = this.getApplicationContext();
		Bundle bundle = this.getIntent().getExtras();
		// "type" is expected to be "class" or "course"; any other value leaves courseTypes null.
		listType = bundle.getString("type");
		
		courseType = (MyCourseType) bundle.getSerializable("model");
		if(listType.equals("class")){//如果是班级列表
			courseTypes = courseType.getClassTypeList();
		}
		if(listType.equals("course")){//如果是课程列表
			courseTypes = courseType.getCourseTypeList();
		}
		
		
		if (courseTypes != null&&courseTypes.size()>=0) {
			RelativeLayout onzhanLayout = new RelativeLayout(this);
			// The heading uses the ids 800, 16000 (800×20) and 24000 (800×30), which follow the
			// same pattern as the rows below.
			onzhanLayout.setId(800);
			LayoutParams onzhanLayoutParMm = new LayoutParams(500,150);
			onzhanLayoutParMm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			onzhanLayoutParMm.addRule(RelativeLayout.BELOW, R.id.selectSiteLine1);
			
			onzhanLayout.setLayoutParams(onzhanLayoutParMm);
			onzhanLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
			TextView onzhanRelativeText = new TextView(this);
			onzhanRelativeText.setId(16000);
			onzhanRelativeText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
			onzhanRelativeText.setTextColor(Color.BLACK);
			onzhanRelativeText.setTextSize(18.0f);
			
		
			LayoutParams onRelativetextParams0 = new LayoutParams(500,150);
			onzhanRelativeText.setText("请选择站点");
			onzhanRelativeText.setGravity(Gravity.CENTER);
			
			onzhanLayout.addView(onzhanRelativeText, 0, onRelativetextParams0);
			
			lastLine = new View(this);
			lastLine.setId(24000);
			
			LayoutParams lineParams2 = new LayoutParams(800,5);
			lineParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lineParams2.addRule(RelativeLayout.BELOW, onzhanLayout.getId());
			lastLine.setBackgroundColor(Color.parseColor("#4BB250"));
			siteLayout = (RelativeLayout)this.findViewById(R.id.selectLayoutSite);
			siteLayout.addView(onzhanLayout, onzhanLayoutParMm);
			siteLayout.addView(lastLine, lineParams2);
		}
		// Row i uses these ids: i+801 for its layout, times 20 for the visible name, times 21 for
		// the hidden copy and times 30 for the divider below it. For example, i=1 gives 802,
		// 16040, 16842 and 24060. The first row sits below the heading divider.
		for (int i = 1; i <= courseTypes.size(); i++) {
			RelativeLayout relativeLayout = new RelativeLayout(this);
			if (i == 1) {
				relativeLayout.setId(i + 801);
				LayoutParams relativeParMm = new LayoutParams(500,150);
				relativeParMm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				relativeParMm.addRule(RelativeLayout.BELOW, lastLine.getId());
				
				relativeLayout.setLayoutParams(relativeParMm);
				relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				TextView relativeText = new TextView(this);
				relativeText.setId((i + 801) * 20);
				relativeText.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
				relativeText.setTextColor(Color.BLACK);
				relativeText.setTextSize(18.0f);
				relativeText.setText(courseTypes.get(0).getName());
				relativeText.setClickable(true);
				relativeText.setOnTouchListener(this);

				LayoutParams onRelativetextParams = new LayoutParams(500,150);
				relativeText.setGravity(Gravity.CENTER);
				
				LayoutParams onRelativetextParams12 = new LayoutParams(254,54);
				
				TextView onzhanRelativeText = new TextView(this);
				onzhanRelativeText.setId((i + 801) * 21);
				onzhanRelativeText.setVisibility(View.GONE);
				onzhanRelativeText.setText(courseTypes.get(0).getName());
				relativeLayout.addView(relativeText, 0, onRelativetextParams);
				relativeLayout.addView(onzhanRelativeText, 1, onRelativetextParams12);
				
				lastLine = new View(this);
				lastLine.setId((i + 801) * 30);
				
				LayoutParams lineParams = new LayoutParams(800,5);
				lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lineParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
				lastLine.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				siteLayout.addView(relativeLayout, relativeParMm);
				// Every row except the last gets a divider below it.
				if(i != courseTypes.size() ){
					siteLayout.addView(lastLine, lineParams);
				}
				
			} else if (i > 1) {

				relativeLayout.setId(i + 801);
				
				LayoutParams relativeParMm = new LayoutParams(500,150);
				relativeParMm.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// The first two branches differ only in setClickable and in the container growth
				// below.
				relativeParMm.addRule(RelativeLayout.BELOW, lastLine.getId());
				
				
				
				relativeLayout.setLayoutParams(relativeParMm);
				relativeLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
				TextView relativeText = new TextView(this);
				relativeText.setId((i + 801) * 20);
				relativeText.setLayoutParams(new LayoutParams(
						LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT));
				relativeText.setTextColor(Color.BLACK);
				relativeText.setTextSize(18.0f);
				relativeText.setText(courseTypes.get(i-1).getName());
				relativeText.setOnTouchListener(this);
				LayoutParams onRelativetextParams = new LayoutParams(500,150);
				relativeText.setGravity(Gravity.CENTER);
				
				
				LayoutParams onRelativetextParams12 = new LayoutParams(254,54);
				
				
				TextView onzhanRelativeText = new TextView(this);
				onzhanRelativeText.setId((i + 801) * 21);
				onzhanRelativeText.setVisibility(View.GONE);
				onzhanRelativeText.setText(courseTypes.get(i-1).getName());
				relativeLayout.addView(relativeText, 0, onRelativetextParams);//站点名字
				relativeLayout.addView(onzhanRelativeText, 1, onRelativetextParams12);
				
				
				
				
				lastLine = new View(this);
				lastLine.setId((i + 801) * 30);
				
				LayoutParams lineParams = new LayoutParams(800,5);
				lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				lineParams.addRule(RelativeLayout.BELOW, relativeLayout.getId());
				lastLine.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				siteLayout.addView(relativeLayout, relativeParMm);
				if(i != courseTypes.size() ){
					siteLayout.addView(lastLine, lineParams);
				}
			
					// From the third row on, the container grows by 150 px per row, so the first
					// two rows fit its starting height; for example, 5 rows add 450.
					if(i>2){
						RelativeLayout.LayoutParams siteParams = (RelativeLayout.LayoutParams)siteLayout.getLayoutParams();
						siteParams.height += 150;
						this.siteLayout.setLayoutParams(siteParams);
					}
			}

		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Integer division undoes the ×20 on the visible id, and ×21 then gives its hidden copy:
		// 16040/20=802, and 802×21=16842.
		TextView textView = (TextView)findViewById(v.getId()/20*21);
		Intent intent = new Intent();
		intent.putExtra("siteCode", textView.getText());
		setResult(5, intent);
		finish();
		// Any touch action, including the first press, selects the row and closes the screen.
		return false;
	}

}

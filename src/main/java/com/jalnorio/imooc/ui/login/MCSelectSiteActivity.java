/*
 * Shows a floating list of sites from the MediaItem list passed as "siteList" and hands the chosen
 * one back to the caller. onCreate offsets the window and adds a "请选择站点" header with a green rule.
 * It then adds one row per item, each anchored below the divider of the row before it. A row shows
 * the item's URL and stores its path in a hidden TextView whose id is the visible id / 20 * 21.
 * onTouch uses that rule to fetch the path, returns it as "siteCode" with result code 5, and
 * closes the screen.
 */
package com.jalnorio.imooc.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnorio.yiai.R;
import com.zaldevo.imooc.logic.model.MediaItem;
import com.zaldevo.imooc.ui.base.MCBaseActivity;

import java.util.List;

/**
 * 选择站点
 */
public class MCSelectSiteActivity extends MCBaseActivity implements OnTouchListener{
	
	/**
	 * Row container looked up from R.id.selectLayoutSite in the header block. The loop below only
	 * runs when that block has run, so this field is set before it is used.
	 */
	private RelativeLayout layout;
	
	/**
	 * Last divider created; the next row is placed BELOW its id, which is what chains the rows
	 * vertically.
	 */
	private View line;
	private String username;
	private String password;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.select_site_layout);

		WindowManager.LayoutParams wl = getWindow().getAttributes();  
		// Shifts the window 20 px left and 100 px up relative to its gravity position.
		wl.x = -20;  
		wl.y = -100; 
		getWindow().setAttributes(wl);
		context = getApplicationContext();
		@SuppressWarnings("unchecked")
		List<MediaItem> list = (List<MediaItem>) getIntent().getSerializableExtra("siteList");
		username=getIntent().getStringExtra("username");
		password=getIntent().getStringExtra("password");
		//获得学校LIST
		if(null!=list&&list.size()>=0){
			RelativeLayout rl=new RelativeLayout(this);
			// Header ids: row 800, text 16000, green rule 24000. The header text has no touch
			// listener.
			rl.setId(800);
			RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(500, 150);
			rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			rlp1.addRule(RelativeLayout.BELOW, R.id.selectSiteLine1);
			rl.setLayoutParams(rlp1);
			rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
			
			TextView tv=new TextView(this);
			tv.setId(800*20);
			tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(18);
			LayoutParams rlp2=new LayoutParams(500, 150);
			tv.setText("请选择站点");
			tv.setGravity(Gravity.CENTER);
			rl.addView(tv, 0,rlp2);
			//第1行
			line=new View(this);
			line.setId(800*30);
			RelativeLayout.LayoutParams line_p=new RelativeLayout.LayoutParams(800, 5);
			line_p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			line_p.addRule(RelativeLayout.BELOW, rl.getId());
			line.setBackgroundColor(Color.parseColor("#4BB250"));
			layout=(RelativeLayout) findViewById(R.id.selectLayoutSite);
			layout.addView(rl, rlp1);
			layout.addView(line, line_p);
			
		}
		
		// Loop index i runs from 1 to size and item i-1 is used. For i=2 the ids are: row 803,
		// text 16060, hidden path 16863, divider 24090.
		for(int i=1;null!=list&&i<=list.size();i++){
			
			MediaItem item = list.get(i-1);
			RelativeLayout rl=new RelativeLayout(this);
			
			if(i==1){
				rl.setId(i+801);
				RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(500, 150);
				rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// The first site row sits under the header's green rule.
				rlp1.addRule(RelativeLayout.BELOW, line.getId());
				rl.setLayoutParams(rlp1);
				rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
				
				TextView tv=new TextView(this);
				tv.setId((i+801)*20);
				tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(18);
				tv.setClickable(true);
				tv.setOnTouchListener(this);
				LayoutParams rlp2=new LayoutParams(500, 150);
				tv.setText(item.getUrl());
				tv.setGravity(Gravity.CENTER);
				
				RelativeLayout.LayoutParams url_rl=new RelativeLayout.LayoutParams(254, 54);
				
				TextView urlTv=new TextView(this);
				urlTv.setId((i+801)*21);
				// The path is kept invisible and off-layout; onTouch reads it back through the id
				// (i+801)*21.
				urlTv.setVisibility(View.GONE);
				urlTv.setText(item.getPath());
				
				rl.addView(tv, 0,rlp2);
				rl.addView(urlTv, 1, url_rl);
				line=new View(this);
				line.setId((i+801)*30);
				RelativeLayout.LayoutParams line_p=new RelativeLayout.LayoutParams(800, 5);
				line_p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				line_p.addRule(RelativeLayout.BELOW, rl.getId());
				line.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				layout.addView(rl, rlp1);
				// The last row gets no trailing divider, though the line field is still replaced.
				if(i!=list.size()){
					layout.addView(line, line_p);
				}
			}else if(i>1){
				rl.setId(i+801);
				RelativeLayout.LayoutParams rlp1=new RelativeLayout.LayoutParams(500, 150);
				rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// Later rows sit under the previous row's grey divider.
				rlp1.addRule(RelativeLayout.BELOW, line.getId());
				rl.setLayoutParams(rlp1);
				rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
				TextView tv=new TextView(this);
				tv.setId((i+801)*20);
				tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tv.setTextColor(Color.BLACK);
				tv.setTextSize(18);
				tv.setOnTouchListener(this);
				LayoutParams rlp2=new LayoutParams(500, 150);
				tv.setText(item.getUrl());
				tv.setGravity(Gravity.CENTER);
				//url_tv
				RelativeLayout.LayoutParams url_rl=new RelativeLayout.LayoutParams(254, 54);
				
				TextView urlTv=new TextView(this);
				urlTv.setId((i+801)*21);
				urlTv.setVisibility(View.GONE);
				urlTv.setText(item.getPath());
				
				
				line=new View(this);
				line.setId((i+801)*30);
				RelativeLayout.LayoutParams line_p=new RelativeLayout.LayoutParams(800, 5);
				line_p.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				line_p.addRule(RelativeLayout.BELOW, rl.getId());
				line.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
				
				rl.addView(tv, 0,rlp2);
				
				rl.addView(urlTv, 1, url_rl);
				layout.addView(rl, rlp1);
				if(i!=list.size()){
					layout.addView(line, line_p);
				}
				// For the third and later rows the container height grows by 150, the height of
				// one row. Four sites add 2 × 150 = 300.
				if(i>2){
					RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) layout.getLayoutParams();
					lp.height+=150;
					layout.setLayoutParams(lp);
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
		int id=v.getId();
		//获得站点URL的view通过id/20*21获得
		TextView urlView=(TextView) findViewById(id/20*21);
		Intent intent=new Intent();
		intent.setClass(this, MCNewLoginActivity.class);
		// Returns the path stored for the row, not the visible URL text.
		intent.putExtra("siteCode",urlView.getText());
		this.setResult(5, intent);
		finish();
		// The action is not checked, so the first touch event closes the screen. Returning false
		// does not consume the event.
		return false;
	}

}

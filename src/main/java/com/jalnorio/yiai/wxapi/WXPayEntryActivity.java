/*
 * Receives the result of a WeChat payment and reports it to the user. On creation and on each
 * later intent, the intent is handed to the WeChat API object, which calls back onResp with the
 * outcome. onResp shows a toast for code -2 (user cancelled) or code -1 (configuration or account
 * error) and then closes the activity for every code, success included.
 */
package com.jalnorio.yiai.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnorio.yiai.R;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.uikit.toast.ToastUtil;

public class WXPayEntryActivity extends MCBaseActivity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        
        // The API object must exist before handleIntent here and in onNewIntent, which relies on
        // this field being set.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
	}
    

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return the newest result, not
        // the launch intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Code 0 and any other value fall to default, so no toast is shown for them.
		switch(resp.errCode){
			case -2:
				ToastUtil.show(this, "用户取消");
				break;
			case -1:
				ToastUtil.show(this, "签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、您的微信账号异常等。");
				break;
			default:
				break;
		}
		// Reached for every errCode, so the screen never stays open after a result.
		finish();
	}
}

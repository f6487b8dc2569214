/*
 * Holds one shared key constant and two static helpers that run from an Activity. getPersonInfo
 * shows a loading dialog and asks MCCommonService for the user's profile; the callback dismisses
 * the dialog whatever the outcome, then either opens MCPersonComInfoActivity with the parsed
 * MCGetPersonInfoModel or shows a failure toast. loginOutApp wipes the stored user data, the
 * preferences and the in-memory cache. It then hands the caller's callback to AccountManager's
 * logout and finishes the activity.
 */
package com.jalnorio.imooc.logic.common;

import android.app.Activity;
import android.content.Intent;

import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.service_.MCCommonService;
import com.jalnorio.imooc.ui.setting.MCPersonComInfoActivity;
import com.jalnorio.yiai.R;
import com.zaldevo.base.preference.PreferenceHelper;
import com.zaldevo.imooc.logic.account.AccountManager;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.init.LogicInitializer;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.utils.LoadingDialogUtil;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.List;

/**
 *
 * 用来放一些通用的变量
 * 
 *
 */
public class MCCommoContants {
    public static final String MY_UID = "my_uid";

    /**
     * The request needs an Activity both as the service context and as the origin of the new
     * screen and its slide-in transition.
     */
    public static void getPersonInfo(final Activity activity)
    {
        LoadingDialogUtil.getInstance().showLoading(activity,"加载中");
        MCCommonService service = new MCCommonService();
        service.YiaiGetPersonInfo(activity,new AnalyzeCallback()
                {
                    @Override
                    public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List results)
                    {
                        LoadingDialogUtil.getInstance().dismissLoading();
                        // Success needs both errorcode 1 and at least one parsed item; an
                        // errorcode of 1 with an empty list still falls through to the failure
                        // toast.
                        if (serviceResult.getErrorcode() == 1 && results.size() > 0)
                        {
                            // Only the first result is used, and the cast assumes the service
                            // parsed the response into MCGetPersonInfoModel objects.
                            MCGetPersonInfoModel ersonInfoModel = (MCGetPersonInfoModel) results.get(0);
                            Intent intent = new Intent(activity, MCPersonComInfoActivity.class);
                            // The model can be put in the Intent because MCGetPersonInfoModel
                            // implements Serializable.
                            intent.putExtra("getPersonInfoModel",ersonInfoModel);
                            intent.putExtra("orientation","orientation");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_from_left);
                        }
                        else
                        {
                            ToastUtil.show(activity,"获取个人信息失败");
                        }
                    }
                });
    }

    public static void loginOutApp(Activity activity,AnalyzeCallback analyze)
    {
        // The config value stored under LOGOUT_CONFIG_KEY is read and turned into a string first,
        // because it names the user data to remove; it is read before the config and preference
        // stores are cleared below.
        ConfigStore.removeUserData(ConfigStore.getValue(AppConstants.LOGOUT_CONFIG_KEY, activity).toString(), activity);
        ConfigStore.clearUserInfo(activity);
        PreferenceHelper.remove(activity, AppConstants.LOGOUT_PREFERENCE_KEY);
        PreferenceHelper.clear(activity);
        // The static cache may not exist yet, so it is cleared only when it has been created.
        if (LogicInitializer.cache != null){
            LogicInitializer.cache.clear();
        }
        // The callback passes through to AccountManager unchanged, and the activity is finished
        // right after this call.
        AccountManager.getInstance().logout(activity,analyze);
        activity.finish();
    }
}

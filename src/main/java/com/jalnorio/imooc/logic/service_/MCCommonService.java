/*
 * Wraps backend calls that each post one form request and pass the reply, along with the caller's
 * AnalyzeCallback, to a parsing helper inherited from the base classes. Most public methods follow
 * the same steps. They build a NetworkRequest and take its URL from AppUrls, ServerUrls or a
 * caller argument. They fill a string map of form fields and pass it through PreprocessParams.
 * They then attach a NetworkCallback and submit the request with NetworkManager.postAsync. The
 * callback picks the model class and one of analyzeDataWithResult, analyzeDataWithResultObj or
 * YiAianalyzeDataWithResult. initSFPDownloadInfo instead queues download nodes in a
 * BackgroundTask, starts the DownloadManager and then reports success.
 */
package com.jalnorio.imooc.logic.service_;

import android.content.Context;
import android.text.TextUtils;

import com.jalnorio.common.ServerUrls;
import com.jalnorio.imooc.logic.model.MCBindCardAttesModel;
import com.jalnorio.imooc.logic.model.MCBuyCardModel;
import com.jalnorio.imooc.logic.model.MCGetCreditApplyModel;
import com.jalnorio.imooc.logic.model.MCGetPersonInfoModel;
import com.jalnorio.imooc.logic.model.MCGetUserAccountInfoModel;
import com.jalnorio.imooc.logic.model.MCItemListModel;
import com.jalnorio.imooc.logic.model.MCMyUserModel;
import com.jalnorio.imooc.logic.model.MCPersonInfoKeShiModel;
import com.jalnorio.imooc.logic.model.MCYiAiRegisterMode;
import com.jalnorio.imooc.logic.model.StoreItemInfoModel;
import com.jalnorio.imooc.ui.index.MCInitInformation;
import com.zaldevo.base.define.MCBaseDefine;
import com.zaldevo.base.download.DownloadManager;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.DownloadNode;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.base.network.NetworkCallback;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.base.network.NetworkRequest;
import com.zaldevo.base.runstat.MCRunStart;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.CourseDetailModel;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.BackgroundTask;
import com.zaldevo.imooc.logic.service.TaskCallback;
import com.zaldevo.imooc.logic.utils.AppConfig;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.download.DownloadQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields, so calls do not affect each other through this object. Each request's
 * state lives in locals and in the anonymous callback, which captures the final parameters it
 * reads later, such as flag, url or bindcard.
 */
public class MCCommonService extends MCCommonBaseService implements
        MCCommonServiceInterface {
    /**
     * M站M课网接口
     */
    @Override
    public void getAllCourse(final int startIndex, String courseName, final AnalyzeCallback resultBack, final Context mContext) {
        NetworkRequest request = new NetworkRequest();
        // If ConfigStore.getValue returns null here, toString throws NullPointerException before
        // any request is built.
        String ischange = ConfigStore.getValue(AppConstants.KEY_IS_CHANGE, mContext).toString();
        // The stored KEY_IS_CHANGE value selects the course-list URL. A non-empty value different
        // from IS_CHANGE_DEFAULT picks allCourseChangedUrl, while an empty value or the default
        // picks allCourseUrl.
        if (!TextUtils.isEmpty(ischange) && !ischange.equals(AppConstants.IS_CHANGE_DEFAULT)) {
            request.url = AppUrls.getInstance().allCourseChangedUrl;
        } else {
            request.url = AppUrls.getInstance().allCourseUrl;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("params.type", "0");
        params.put("params.host", AppConfig.siteCode);
        // startIndex arrives as a 1-based page number and is sent as a row offset with a fixed
        // page size of 10. Page 1 gives 0 and page 3 gives (3 - 1) * 10 = 20, while page 0 would
        // give -10.
        params.put("params.startIndex", "" + (startIndex - 1) * 10);
        params.put("params.pageSize", "10");
        params.put("params.siteCode", AppConfig.siteCode);
        params.put("params.courseName", courseName);
        // Only the map returned by PreprocessParams becomes the request body, so every field must
        // be put into params before this call to be sent.
        request.params = PreprocessParams(params, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result,
                                              String responseData) {
                // When the network layer answers, the result and the raw response text go to
                // analyzeDataWithResult with MCCourseModel.class and the caller's resultBack.
                analyzeDataWithResult(result, responseData,
                        MCCourseModel.class, resultBack);

            }
        };
        // getAllCourse returns nothing, and the outcome reaches the caller only through the
        // callback attached above.
        NetworkManager.postAsync(request, mContext);
    }

    @Override
    public void initSFPDownloadInfo(final List<DownloadNode> modelList, final MCSectionModel section,
                                    final MCCourseModel course, final MCBaseDefine.MCDownloadNodeType downloadType,
                                    final AnalyzeCallback resultBack, final Context mContext) {
        //初始化后台任务
        new BackgroundTask(new TaskCallback() {
            @Override
            public String DoInBackground(BackgroundTask task) {
                // totalSize adds up the value DownloadQueue.addNode returns for each node, and
                // downloadNodes collects whatever addNode puts into it. Both then feed
                // addSectionTotal, so the section entry is written only after every node has been
                // added. With an empty modelList the total stays 0 and the list stays empty, yet
                // addSectionTotal and start still run.
                long totalSize = 0;
                List downloadNodes = new ArrayList();
                for (DownloadNode download : modelList) {
                    totalSize += DownloadQueue.addNode(mContext, download, section, course, downloadType, downloadNodes);
                }
                DownloadQueue.addSectionTotal(mContext, section, course, totalSize, downloadType, downloadNodes);

                // The DownloadManager singleton is started once, after the whole section has been
                // queued, not once per node.
                DownloadManager.getInstance().start();
                return null;
            }

            @Override
            public void onProgressUpdate(Integer value) {

            }

            @Override
            public void DoAfterExecute(String result) {
                // Reports MC_RESULT_CODE_SUCCESS with null data, whatever string DoInBackground
                // returned, since the result argument is not read here.
                MCServiceResult mcServiceResult = MCServiceResult.resultWithData(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS, null);
                resultBack.OnAnalyzeBackBlock(mcServiceResult, null);
            }
        }).execute(new Integer[]{1000});
    }

    /**
     * Replaces every '@', '.' and '-' with '_', so "a.b@c-d" becomes "a_b_c_d". A null account
     * throws NullPointerException.
     */
    private String getAlias(String account) {
        return account.replace("@", "_").replace(".", "_")
                .replace("-", "_");
    }

    /**
     * 登录
     */
    @Override
    public void loginByJalnorio(String loginId, String password,
                             MCRunStart.MCServiceType serviceType, String serviceCode,
                             MCRunStart.MCPlatType platType, MCRunStart.MCAPPType appType, String appCode,
                             final AnalyzeCallback resultBack, final Context mContext) {
        NetworkRequest request = new NetworkRequest();
        // This overload posts to ServerUrls loginUrl. The overload that also takes deviceCode
        // posts to AppUrls loginUrl instead.
        request.url = ServerUrls.getInstance().loginUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", loginId);
        params.put("password", password);
        // This login, registration, SMS code and profile saving send MCInitInformation.YIAISITECODE.
        // The list and lookup calls send AppConfig.siteCode instead.
        params.put("siteCode", MCInitInformation.YIAISITECODE);

        request.params = params;
        // The raw map assigned just before is replaced here, so the request carries whatever
        // PreprocessParams returns.
        request.params = PreprocessParams(params, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result,
                                              String responseData) {
                // The reply goes to analyzeDataWithResultObj with MCMyUserModel.class, whereas the
                // deviceCode overload passes the same model to analyzeDataWithResult.
                analyzeDataWithResultObj(result, responseData,
                        MCMyUserModel.class, resultBack);

            }
        };
        NetworkManager.postAsync(request, mContext);
    }


    /**
     * M站：获取课程详细信息
     *
     * @param isCache
     * @param courseId
     * @param resultBack
     * @param context
     */
    @Override
    public void getCourseDetailByCourseId(final String isCache, String courseId,
                                          final AnalyzeCallback resultBack, final Context context) {
        NetworkRequest request = new NetworkRequest();
        // A null or empty isCache selects courseDetailUrl. Any non-empty string, whatever its
        // content, selects courseDetailCacheUrl.
        if (TextUtils.isEmpty(isCache)) {//不是缓存
            request.url = AppUrls.getInstance().courseDetailUrl;
        } else {
            request.url = AppUrls.getInstance().courseDetailCacheUrl;
        }

        Map<String, String> params = new HashMap<String, String>();
        // The same courseId is sent under two keys, page.searchItem.openCourse and
        // params.courseId.
        params.put("page.searchItem.openCourse", courseId);
        params.put("params.courseId", courseId);
        request.params = PreprocessParams(params, context);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result,
                                              String responseData) {
                // The raw response is logged before it is passed to analyzeDataWithResult as a
                // CourseDetailModel.
                Logger.log("MCBaseService", "getCourseDetailByCourseId responeData:"
                        + responseData);
                analyzeDataWithResult(result, responseData,
                        CourseDetailModel.class, resultBack);

            }
        };

        NetworkManager.postAsync(request, context);
    }

    /**
     * Post请求示例
     *
     * @param loginId
     * @param password
     * @param resultBack
     * @param mContext
     */
    @Override
    public void loginByJalnorio(final String loginId, final String password,
                             String deviceCode,
                             MCRunStart.MCServiceType serviceType, String serviceCode,
                             MCRunStart.MCPlatType platType, MCRunStart.MCAPPType appType, String appCode,
                             final AnalyzeCallback resultBack, final Context mContext) {
        NetworkRequest request = new NetworkRequest();
        // Unlike the other loginByJalnorio overload, this one uses AppUrls loginUrl and sends the
        // caller's deviceCode as the siteCode field.
        request.url = AppUrls.getInstance().loginUrl;

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginId", loginId);
        params.put("password", password);
        params.put("siteCode", deviceCode);

        request.params = params;
        request.params = PreprocessParams(params, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result,
                                              String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                analyzeDataWithResult(result, responseData, MCMyUserModel.class,
                        resultBack);

            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 注册发送短信息
     *
     * @param mContext
     * @param resultBack
     */
    public void YiaiRegisterSendCode(final String business, final String mobile, final Context mContext,
                                     final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        // The caller's business value and mobile number are forwarded unchanged to validCodeUrl.
        request.url = ServerUrls.getInstance().validCodeUrl;
        Map<String, String> params = new HashMap<String, String>();
        params.put("business", business);
        params.put("mobile", mobile);
        params.put("siteCode", MCInitInformation.YIAISITECODE);


        request.params = PreprocessParams(params, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                // The reply is passed to analyzeDataWithResult as MCYiAiRegisterMode, the same
                // model used for registration, profile saving and logout.
                analyzeDataWithResult(result, responseData, MCYiAiRegisterMode.class,
                        resultBack);

            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 注册和修改密码流程
     *
     * @param mContext
     * @param resultBack
     */
    public void YiaiUSERRegister(final String update, final String mobile,
                                 final String code, final String cardno, final String password,
                                 final Context mContext,
                                 final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> params = new HashMap<String, String>();
        // update picks the endpoint and the field set. "register" posts to registerUrl and adds
        // password and cardNo, while "updatePwd" posts to updatePwdUrl and sends neither. A null
        // update throws NullPointerException at this equals call.
        if (update.equals("register")) {
            request.url = ServerUrls.getInstance().registerUrl;
            params.put("password", password);
            params.put("cardNo", cardno);
        } else if (update.equals("updatePwd")) {
            request.url = ServerUrls.getInstance().updatePwdUrl;
        }
        // validCode, mobile and siteCode are added whichever branch ran above.
        params.put("validCode", code);
        params.put("mobile", mobile);
        params.put("siteCode", MCInitInformation.YIAISITECODE);

        request.params = PreprocessParams(params, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result,
                                              String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                analyzeDataWithResult(result, responseData, MCYiAiRegisterMode.class,
                        resultBack);

            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 保存个人信息
     */

    public void YiaiSavePersonInfo(final String province, String city,
                                   final String district, final String idCard,
                                   final String cardNo,
                                   String companyGroupId, final String department,
                                   final String workSpace, String sex, String company,
                                   String prefession, String academic,
                                   final String realName,
                                   final Context mContext,
                                   final AnalyzeCallback resultBack
    ) {

        // All thirteen profile arguments are sent as separate form fields to saveUserInfoUrl,
        // along with siteCode.
        NetworkRequest request = new NetworkRequest();
        Map<String, String> params = new HashMap<String, String>();
        request.url = ServerUrls.getInstance().saveUserInfoUrl;

        // Form keys differ from the parameter names: province goes as proId, city as cityId,
        // district as countyId and cardNo as icCard. Likewise sex goes as gender, company as
        // career, prefession as major, academic as education and realName as userName.
        params.put("proId", province);
        params.put("cityId", city);
        params.put("countyId", district);
        params.put("idCard", idCard);
        params.put("icCard", cardNo);
        params.put("companyGroupId", companyGroupId);
        params.put("department", department);
        params.put("workSpace", workSpace);
        params.put("gender", sex);
        params.put("career", company);
        params.put("major", prefession);
        params.put("education", academic);
        params.put("userName", realName);
        params.put("siteCode", MCInitInformation.YIAISITECODE);

        request.params = PreprocessParams(params, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result,
                                              String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                analyzeDataWithResult(result, responseData,
                        MCYiAiRegisterMode.class, resultBack);

            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 退出登录
     *
     * @param mContext
     * @param resultBack
     */
    public void YiaiLoginOut(final Context mContext,
                             final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        HashMap<String, String> maps = new HashMap<String, String>();
        request.url = ServerUrls.getInstance().logoutUrl;

        // Logout puts no fields in the map, so the body holds only what PreprocessParams returns
        // for an empty map.
        request.params = PreprocessParams(maps, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                analyzeDataWithResult(result, responseData, MCYiAiRegisterMode.class,
                        resultBack);

            }
        };

        NetworkManager.postAsync(request, mContext);

    }

    /**
     * 学分申请项目列表
     *
     * @param flag
     * @param curPage
     * @param context
     * @param resultBack
     */
    public void YiaiItemList(final String flag, final int curPage, final Context context,
                             final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> maps = new HashMap<String, String>();
        // flag chooses the list. "ItemList" posts to classInfoListUrl with AppConfig.siteCode,
        // while "MyCredit" posts to creditApplyUrl without a siteCode field.
        if ("ItemList".equals(flag)) {
            request.url = ServerUrls.getInstance().classInfoListUrl;

            maps.put("siteCode", AppConfig.siteCode);
        } else if ("MyCredit".equals(flag)) {
            request.url = ServerUrls.getInstance().creditApplyUrl;
        }
        // Multiplication and subtraction run before the string concatenation, so curPage * 10 - 10
        // is computed as an int first: curPage 1 gives "0" and curPage 4 gives "30". The paging
        // fields are sent for both flags.
        maps.put("startIndex", curPage * 10 - 10 + "");
        maps.put("pageSize", "10");

        request.params = PreprocessParams(maps, context);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                // flag is read again when the reply arrives. ItemList replies use MCItemListModel
                // with mode "", and MyCredit replies use MCGetCreditApplyModel with mode "two".
                if ("ItemList".equals(flag)) {
                    YiAianalyzeDataWithResult("", result, responseData, MCItemListModel.class,
                            resultBack);
                } else if ("MyCredit".equals(flag)) {
                    YiAianalyzeDataWithResult("two", result, responseData, MCGetCreditApplyModel.class,
                            resultBack);
                }
            }
        };
        NetworkManager.postAsync(request, context);
    }


    /**
     * 获取课程班级信息
     *
     * @param context
     * @param resultBack
     */
    public void YiaiGetCourseClass(final Context context,
                                   final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        HashMap<String, String> maps = new HashMap<String, String>();
        // No fields are put in the map, and the course-class reply is handled with the same
        // MCItemListModel and mode "" as the item list.
        request.url = ServerUrls.getInstance().courseClassUrl;

        request.params = PreprocessParams(maps, context);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                YiAianalyzeDataWithResult("", result, responseData, MCItemListModel.class,
                        resultBack);

            }
        };

        NetworkManager.postAsync(request, context);

    }


    /**
     * 校验卡状态或绑定卡
     *
     * @param context
     * @param resultBack
     */
    public void YiaiBindCardAttes(final Context context,
                                  final String bindcard,
                                  final String cardNo, final String cardPwd,
                                  final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> maps = new HashMap<String, String>();
        // bindcard selects checkCardUrl for "BindCardAttes" or bindCardUrl for "BindCard". cardNo
        // and cardPwd are sent in both cases.
        if (bindcard.equals("BindCardAttes")) {
            request.url = ServerUrls.getInstance().checkCardUrl;

        } else if (bindcard.equals("BindCard")) {
            request.url = ServerUrls.getInstance().bindCardUrl;
        }
        maps.put("cardNo", cardNo);
        maps.put("cardPwd", cardPwd);

        request.params = PreprocessParams(maps, context);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                // The check and the bind responses are each parsed as a single object.
                if (bindcard.equals("BindCardAttes")) {
                    analyzeDataWithResultObj(result, responseData, MCBindCardAttesModel.class,
                            resultBack);
                } else if (bindcard.equals("BindCard")) {
                    analyzeDataWithResultObj(result, responseData, MCBindCardAttesModel.class,
                            resultBack);
                }
            }
        };

        NetworkManager.postAsync(request, context);

    }


    /**
     * 获取个人信息
     *
     * @param mContext
     * @param resultBack
     */
    public void YiaiGetPersonInfo(final Context mContext,
                                  final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        HashMap<String, String> maps = new HashMap<String, String>();
        // The profile fetch sends no fields of its own, and the reply goes to
        // YiAianalyzeDataWithResult with mode "getpersoninfo" and MCGetPersonInfoModel.
        request.url = ServerUrls.getInstance().userInfoUrl;

        request.params = PreprocessParams(maps, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                YiAianalyzeDataWithResult("getpersoninfo", result, responseData, MCGetPersonInfoModel.class,
                        resultBack);

            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 地区单位
     *
     * @param url
     * @param mContext
     * @param resultBack
     */
    public void YiaiGetPersonInfoWorkUnit(final String url, final Context mContext,
                                          final String areaCode, final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> maps = new HashMap<String, String>();
        // The endpoint comes from the caller, and siteCode and areaCode are added for every URL.
        // Later the callback compares this same url by content with educationUrl to decide how the
        // reply is handled.
        request.url = url;
        maps.put("siteCode", AppConfig.siteCode);
        maps.put("areaCode", areaCode);

        request.params = PreprocessParams(maps, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);

                // A response from the education URL is parsed as one object. Any other URL
                // is parsed with mode "".
                if (url.equals(ServerUrls.getInstance().educationUrl)) {
                    analyzeDataWithResultObj(result, responseData, MCGetPersonInfoModel.class,
                            resultBack);
                } else {
                    YiAianalyzeDataWithResult("", result, responseData, MCGetPersonInfoModel.class,
                            resultBack);
                }
            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 获取卡的余额
     *
     * @param flag       "PURCHASE"  商品购买
     *                   "USERCONSUMEINFO" 消费记录(edt)
     *                   "MCPrePaidCardBalanceFragment"充值卡余额(obj)
     *                   "MCCreditCardBalanceFragement"学分卡余额(edt)
     * @param mContext
     * @param resultBack
     */
    public void GetUserAccountInfo(final String flag, final String url,
                                   final int Page,
                                   final Context mContext,
                                   final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> map = new HashMap<String, String>();
        request.url = url;

        // Unlike the offset-based lists, this endpoint receives the page number itself in
        // page.curPage, with page.pageSize fixed at 10.
        map.put("page.curPage", String.valueOf(Page));
        map.put("page.pageSize", "10");

        request.params = PreprocessParams(map, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                // Two separate if chains read flag, and the four handled values are distinct, so
                // at most one handler runs. MCPrePaidCardBalanceFragment uses
                // analyzeDataWithResultObj with MCGetUserAccountInfoModel, and
                // MCCreditCardBalanceFragement uses mode "" with the same model.
                if ("MCPrePaidCardBalanceFragment".equals(flag)) {
                    analyzeDataWithResultObj(result, responseData, MCGetUserAccountInfoModel.class,
                            resultBack);
                } else if ("MCCreditCardBalanceFragement".equals(flag)) {
                    YiAianalyzeDataWithResult("", result, responseData, MCGetUserAccountInfoModel.class,
                            resultBack);
                }

                // PURCHASE and USERCONSUMEINFO both use mode "" with MCBuyCardModel. Any other
                // flag, USERACCOUNTINFO included, reaches none of the handling calls in this
                // callback.
                if ("PURCHASE".equals(flag)) {
                    YiAianalyzeDataWithResult("", result, responseData, MCBuyCardModel.class,
                            resultBack);
                } else if ("USERACCOUNTINFO".equals(flag)) {
                } else if ("USERCONSUMEINFO".equals(flag)) {
                    YiAianalyzeDataWithResult("", result, responseData, MCBuyCardModel.class,
                            resultBack);
                }

            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 获取科室信息
     *
     * @param mContext
     * @param resultBack
     */
    public void YiaiGetPersonInfoKeshi(final Context mContext,
                                       final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> map = new HashMap<String, String>();
        // The department lookup posts AppConfig.siteCode to departmentUrl and passes the reply to
        // YiAianalyzeDataWithResult as MCPersonInfoKeShiModel.
        request.url = ServerUrls.getInstance().departmentUrl;
        map.put("siteCode", AppConfig.siteCode);
        request.params = PreprocessParams(map, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                YiAianalyzeDataWithResult("", result, responseData, MCPersonInfoKeShiModel.class,
                        resultBack);
            }
        };
        NetworkManager.postAsync(request, mContext);
    }

    /**
     * 获取卡商品列表
     *
     * @param mContext
     * @param resultBack
     */
    public void CardGoodsList(final Context mContext,
                              final AnalyzeCallback resultBack) {
        NetworkRequest request = new NetworkRequest();
        Map<String, String> map = new HashMap<String, String>();
        request.url = ServerUrls.getInstance().cardGoodsListUrl;
        // The stored KEY_TOKEN value is sent as the token field next to AppConfig.goodsType. A
        // null value from ConfigStore.getValue makes toString throw before the request is sent.
        map.put("token", ConfigStore.getValue(AppConstants.KEY_TOKEN, mContext).toString());
        map.put("type", AppConfig.goodsType);
        request.params = PreprocessParams(map, mContext);
        request.callback = new NetworkCallback() {
            @Override
            public void onNetworkBackListener(MCCommonResult result, String responseData) {
                Logger.log("MCBaseService", "responeData:" + responseData);
                // Goods entries are handled as StoreItemInfoModel with mode "".
                YiAianalyzeDataWithResult("", result, responseData, StoreItemInfoModel.class,
                        resultBack);
            }
        };
        NetworkManager.postAsync(request, mContext);
    }


}

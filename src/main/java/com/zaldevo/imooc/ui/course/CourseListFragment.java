/*
 * Shows a paged, pull-to-refresh list of course packages whose requests, row layout and click
 * handling depend on a mode string read from ConfigStore. In EEDS mode requestData sends two
 * requests: one whose first result is posted to scoreHandler to fill a credit header, and one for
 * all courses. In any other mode it queries item courses instead. The fragment passes itself as
 * the list-result callback, CourseAdapter from initAdapter binds the rows, and doAfterItemClick
 * routes a tapped package either straight to ShowMoocActivity (EEDS) or, after an optional credit
 * warning and a server check, to MCCoursePackageActivity. A Handler given to the second
 * constructor is kept in a static field shared by all instances.
 */
package com.zaldevo.imooc.ui.course;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.adapter.AdapterViewHolder;
import com.zaldevo.base.adapter.CourseAdapter;
import com.zaldevo.base.asyncimage.MCAsyncImageDefine;
import com.zaldevo.base.asyncimage.MCCacheManager;
import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.network.NetworkManager;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCCoursePackageModel;
import com.zaldevo.imooc.logic.model.MCCouserScoreModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.ContentLoader;
import com.zaldevo.imooc.logic.service.CourseSearchService;
import com.zaldevo.imooc.logic.utils.AppUrls;
import com.zaldevo.imooc.ui.base.MCBaseV4ListFragment;
import com.zaldevo.imooc.ui.mymooc.MCCoursePackageActivity;
import com.zaldevo.imooc.ui.showmooc.ShowMoocActivity;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.screen.ScreenUtils;
import com.zaldevo.uikit.toast.ToastUtil;
import com.zaldevo.uikit.refreshview.MCPullToRefreshView;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment is suppressed because a constructor takes a Handler argument.
 */
@SuppressLint("ValidFragment")
public class CourseListFragment extends MCBaseV4ListFragment {

    @Override
    public String getNoDataTip() {
        return "课程列表为空";
    }

    /**
     * Pull-down refresh resets paging to page 1 before requesting, so it always reloads from the
     * first page.
     */
    @Override
    public void onHeaderRefresh(MCPullToRefreshView view) {
        this.mCurrentPage = 1;
        this.requestData();
    }

    /**
     * Created in onActivityCreated. requestData and openCoursePackage call it without a null
     * check, so it must be set before they run.
     */
    private ContentLoader service;
    // 获取个人学分
    List<MCCouserScoreModel> scoreList;
    /**
     * Read in onActivityCreated. requestData and doAfterItemClick compare it with
     * AppConstants.EEDS_MODE, while bindCourse and initAdapter compare it with the literal "EEDS".
     */
    private String courseMode;
    private Button button;

    /**
     * Assigned in initAdapter from the header layout. scoreHandler writes into it, so it must be
     * set before a score message is handled.
     */
    TextView scoreHint;
    /**
     * Static, so the handler from the most recent one-argument construction is seen by every
     * instance and by getSharedHandler. The two-credit warning in doAfterItemClick posts to it.
     */
    private static Handler sharedHandler;

    public static Handler getSharedHandler() {
        return sharedHandler;
    }

    public CourseListFragment() {
        super();
    }

    /**
     * Replaces, for all instances, any handler stored by an earlier construction.
     */
    public CourseListFragment(Handler h) {
        super();
        sharedHandler = h;
    }

    /**
     * The service, the three list actions and courseMode are all set before delegating, so they
     * are in place for whatever the base class does during its own setup.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.service = new CourseSearchService();
        List<String> list = new ArrayList<String>();
        list.add(AppConstants.LIST_REFRESH_ACTION);
        list.add(AppConstants.LIST_UPDATE_ACTION);
        list.add(AppConstants.LIST_RELOAD_ACTION);
        this.courseMode = ConfigStore.getString(getActivity(),
                AppConstants.APP_MODE_KEY, AppConstants.APP_MODE_KEY);
        this.setActionList(list);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void requestData() {

        // The ItemListId value from ConfigStore is passed with every list and score request below.
        String headTitle = ConfigStore.getString(getActivity(), "ItemListId",
                "ItemListId");
        // Both EEDS requests use the same page number. The score callback only posts a message,
        // while the course list results go to this fragment's own callback.
        if (AppConstants.EEDS_MODE.equals(this.courseMode)) {
            // eeds获取个人学分
            this.service.requestByUrl(this.mCurrentPage, AppUrls.getInstance().courseScoreUrl,
                    "courseHeard", headTitle,new AnalyzeCallback() {
                        @Override
                        public void OnAnalyzeBackBlock(MCServiceResult state,
                                                       List list) {
                            // Only the first score record is used. A null or empty result sends
                            // nothing and leaves the header text unchanged.
                            if (list != null && !list.isEmpty()) {
                                Message msg = scoreHandler
                                        .obtainMessage();
                                msg.obj = (MCCouserScoreModel) list.get(0);
                                // handleMessage does not check what, so this value only tags the
                                // message.
                                msg.what=1;
                                scoreHandler.sendMessage(msg);
                            }
                        }
                    }, getActivity());
            // EEDS获取课程列表
            this.service.requestByUrl(this.mCurrentPage, AppUrls.getInstance().allCourseUrl,
                    "allCourse", headTitle, this, getActivity());
        } else {
            this.service.queryItemCourses(this.mCurrentPage, headTitle, this,
                    getActivity());
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage, and its write to scoreHint, runs on that thread.
     */
    Handler scoreHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MCCouserScoreModel model = (MCCouserScoreModel) msg.obj;
            if (model == null || (model.getScore() + "") == null) {
                return;
            } else {
                // 25 credits is the target. Below it the text shows the credits earned and the
                // shortfall, for example a score of 18 gives 25 - 18 = 7 still needed. At 25 or
                // above a fixed message says the certificate can be printed.
                if (model.getScore() < 25) {
                    int score = 25 - model.getScore();
                    scoreHint.setText("您已获得" + model.getScore() + "学分，还需要" + score
                            + "学分，如有问题，请联系400-555-0100");
                } else {
                    scoreHint.setText("您已获得25学分，可以打印证书，如有问题，请联系400-555-0100");
                }
            }
        }
    };
    /**
     * Reassigned on each click and again when the credit warning is confirmed. openCoursePackage's
     * callback dismisses whichever dialog this field holds when the response arrives.
     */
    private ConfirmDialog loadingDialog;
    private DialogFactory dialogFactory = new DialogFactory();

    @Override
    public void doAfterItemClick(Object contextObj) {
        // A loading dialog is created on every click. Each path that does not wait for a package
        // request dismisses it at once, and otherwise the response callback in openCoursePackage
        // dismisses it.
        this.loadingDialog = this.dialogFactory.createLoadingDialog(getActivity(), "加载中", 1);
        loadingDialog.setCancelable(true);

        // The click object is cast without a check, so list rows must be MCCoursePackageModel.
        final MCCoursePackageModel courseModel = (MCCoursePackageModel) contextObj;

        // 如果没有网络的话直接退出
        if (NetworkManager.isNetworkAvailable(getActivity())) {
            // EEDS mode skips the server check and opens the course screen directly.
            if (AppConstants.EEDS_MODE.equals(this.courseMode)) {
                loadingDialog.dismiss();
                // Only id, name, teacher name and work place are copied into the model passed
                // under "course".
                MCCourseModel course = new MCCourseModel();
                course.setId(courseModel.getOpenCouserId());
                course.setName(courseModel.getCouserName());
                course.setTeacherName(courseModel.getExpertName());
                course.setWorkPlace(courseModel.getExpertWork());
                Intent showmooc = new Intent(getActivity(),
                        ShowMoocActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("course", course);
                // Any other course type, including a null one, gets isShowVideo false.
                if ("文本类".equals(courseModel.getCourseType())
                        || "文献类".equals(courseModel.getCourseType())) {
                    // 只有文本类和文献类型的课程才显示
                    showmooc.putExtra("isShowVideo", true);
                } else {
                    showmooc.putExtra("isShowVideo", false);
                }
                showmooc.putExtras(bundle);
                getActivity().startActivity(showmooc);
            }else{
                //点击国家一类2学分项目的时候弹出提示
                if("2学分".equals(courseModel.getCreditValue())&&"国家一类学分".equals(courseModel.getCreditType())){
                    // The first loading dialog is closed before the warning appears, and no
                    // request is made unless the user confirms.
                    loadingDialog.dismiss();
                    final ConfirmDialog confirmDialog =  dialogFactory.createConfirmDialog(getActivity(),"此项目是一类2学分项目，暂时没有一类1学分和3学分项目，请结合您的学分卡使用情况，谨慎选择");
                    // The confirm listener is attached 200 ms later on sharedHandler. Confirming
                    // creates a fresh loading dialog for openCoursePackage to dismiss, starts the
                    // package request and closes the warning.
                    sharedHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            confirmDialog.setOnConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadingDialog = dialogFactory.createLoadingDialog(
                                            getActivity(), "加载中",
                                            1);
                                    openCoursePackage(courseModel);
                                    confirmDialog.dismiss();
                                }
                            });
                        }
                    }, 200);
                }else{
                    // Every other credit value and type pair goes straight to the package request
                    // without a warning.
                    openCoursePackage(courseModel);
                }
            }
        } else {
            loadingDialog.dismiss();
            ToastUtil.show(getActivity(), "网络连接失败");
        }
    }

    // 跳转到课程包的方法
    private void openCoursePackage(final MCCoursePackageModel courseModel) {
        // 获取课程包的信息。
        this.service.sendRequest(AppUrls.getInstance().checkSelectPacCourseUrl,
                "MCCoursePackageActivity", this.mCurrentPage,
                new AnalyzeCallback() {
                    @Override
                    public void OnAnalyzeBackBlock(
                            MCServiceResult state, List list) {
                        // The dialog is dismissed before the error code is examined, so it also
                        // closes when no screen opens.
                        loadingDialog.dismiss();
                        Intent intent = new Intent(getActivity(), MCCoursePackageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("creditType",
                                courseModel.getCreditType());
                        bundle.putString("creditValue",
                                courseModel.getCreditValue());
                        bundle.putSerializable("course", courseModel);

                        // Code 1 opens the package screen with selectCourseState true. Codes 2001
                        // to 2003 only show a toast. Any other code still opens the screen, with
                        // selectCourseState false. Both launches use request code 10, so results
                        // return to this fragment's onActivityResult.
                        switch (state.getErrorcode()) {
                            case 1:
                                bundle.putBoolean("selectCourseState",
                                        true);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 10);
                                break;
                            case 2001:
                            case 2002:
                            case 2003:
                                // 包下没有课程 alert
                                ToastUtil.show(getActivity(), "课程包下没有课程");
                                break;
                            default:
                                bundle.putBoolean("selectCourseState",
                                        false);
                                intent.putExtras(bundle);
                                startActivityForResult(intent, 10);
                                break;
                        }
                    }

                }, getActivity(), courseModel.getCouserId(), null, null);
    }

    /**
     * The header is inflated and scoreHint assigned in every mode, but the header is attached only
     * in EEDS mode. The row layout is chosen from a fresh ConfigStore read held in a local that
     * shadows the field.
     */
    @Override
    public void initAdapter() {
        View headView = LayoutInflater.from(getActivity()).inflate(
                R.layout.course_heard_hint_layout, null);
        scoreHint = (TextView) headView.findViewById(R.id.score_hint);
        final String courseMode = ConfigStore.getString(getActivity(),
                AppConstants.APP_MODE_KEY, AppConstants.APP_MODE_KEY);
        int layoutId;
        if (AppConstants.EEDS_MODE
                .equals(courseMode)) {
            layoutId = R.layout.allcourse_item_eeds_layout;
        } else {
            layoutId = R.layout.allcourse_item_layout;
        }

        this.adapter = new CourseAdapter(this.getActivity(),layoutId) {
            protected void bindCourse(
                    AdapterViewHolder helper, MCCoursePackageModel content) {
                // 保存数据到本地
                if (content != null) {
                    // The isSelectCouse flag is rewritten on every bind, so it holds the value
                    // from the most recently bound row.
                    ConfigStore
                            .putString(getActivity(),
                                    "isSelectCouse",
                                    "isSelectCouse", "YES");
                } else {
                    ConfigStore
                            .putString(getActivity(),
                                    "isSelectCouse",
                                    "isSelectCouse", "NO");
                }
                helper.getView(R.id.downloading_img).setVisibility(View.GONE);
                // 名称
                helper.setText2(R.id.name, content.getCouserName());
                // 描述
                helper.setText2(R.id.desc,
                        content.getCouserIntroduce());
                // 图标等比例计算
                ViewGroup.LayoutParams params = helper.getView(R.id.image)
                        .getLayoutParams();
                // The image width is COURSE_IMAGE_WIDTH scaled by ScreenUtils, and its height
                // comes from getScaledHeight of that width. The content layout gets the same size,
                // so it matches the image box on any screen.
                params.width = ScreenUtils
                        .getInstance(getActivity()).getScaledWidth(
                                AppConstants.COURSE_IMAGE_WIDTH);
                params.height = ScreenUtils
                        .getInstance(getActivity()).getScaledHeight(params.width);
                helper.getView(R.id.image).setLayoutParams(
                        params);
                ViewGroup.LayoutParams paramsai = helper.getView(R.id.content_layout)
                        .getLayoutParams();
                paramsai.width = params.width;
                paramsai.height = params.height;
                helper.getView(R.id.content_layout).setLayoutParams(
                        paramsai);
                helper.setDefaultImageResId2(R.id.image, R.drawable.course_default_bg);
                helper.setImageUrl2(R.id.image, content.getCouserImgUrl(),
                        MCCacheManager.getInstance()
                                .getImageLoader(),
                        params.width, params.height, false,
                        MCAsyncImageDefine.ImageType.CICLE_IMAGE, null);
                // 进度
                if ("0".equals(content.getCompletedStatus())) {
                    // completedStatus "0" to "3" picks the action label. Any other value, or null,
                    // sets no label in this chain.
                    helper.setText2(R.id.tv_starstudenty,
                            "立即学习");
                } else if ("1".equals(content
                        .getCompletedStatus())) {
                    helper.setText2(R.id.tv_starstudenty,
                            "继续学习");
                } else if ("2".equals(content
                        .getCompletedStatus())) {
                    helper.setText2(R.id.tv_starstudenty,
                            "申请学分");
                } else if ("3".equals(content
                        .getCompletedStatus())) {
                    helper.setText2(R.id.tv_starstudenty,
                            "已申请学分");
                }
                // In EEDS mode the label below replaces the completedStatus one. An empty pteTime
                // gives "start now" whatever the score. A pteTime with a pteScore of "100" gives
                // the finished label, and "87.5" or an empty score gives "continue". pteScore must
                // be empty or text Float.parseFloat accepts, or binding throws.
                if ("EEDS".equals(CourseListFragment.this.courseMode)) {
                    // ai进度
                    if (TextUtils.isEmpty(content.getPteTime())) {
                        helper.setText2(R.id.tv_starstudenty,
                                "立即学习");
                    } else if (!TextUtils.isEmpty(content.getPteTime())
                            && !TextUtils.isEmpty(content
                            .getPteScore())
                            && Float.parseFloat(content
                            .getPteScore()) >= 100.0f) {
                        helper.setText2(R.id.tv_starstudenty,
                                "已完成");
                    } else {
                        helper.setText2(R.id.tv_starstudenty,
                                "继续学习");
                    }

                    // 判断是否有ai的考试成绩来确定是否考试合格
                    if (!TextUtils.isEmpty(content.getPteScore())) {
                        // 显示图标
                        helper.setVisible(R.id.exam_imag_flag, true);
                        // A score of 100 or more shows the pass flag. Below 100, or no score at
                        // all in the else branch, shows the not-passed flag. In EEDS mode the flag
                        // is made visible in every case.
                        if (Float.parseFloat(content
                                .getPteScore()) >= 100.0f) {
                            helper.setImageResource(
                                    R.id.exam_imag_flag,
                                    R.drawable.yiai_exam_t);
                        } else {
                            helper.setImageResource(
                                    R.id.exam_imag_flag,
                                    R.drawable.yiai_exam_not);
                        }
                    }else{
                        helper.setVisible(R.id.exam_imag_flag, true);
                        helper.setImageResource(
                                R.id.exam_imag_flag,
                                R.drawable.yiai_exam_not);
                    }
                    // 显示课程类型
                    if (!TextUtils.isEmpty(content.getCourseType())) {
                        // Each detail value has its HTML markup stripped through
                        // Html.fromHtml().toString(), and an empty value shows a "none"
                        // placeholder, so in EEDS mode each of the four detail views is always
                        // visible.
                        helper.setVisible(R.id.couser_Type, true);
                        helper.setText2(R.id.couser_Type,
                                "课程类型："
                                        + Html.fromHtml(
                                        content.getCourseType())
                                        .toString());
                    }else{
                        helper.setVisible(R.id.couser_Type, true);
                        helper.setText2(R.id.couser_Type,
                                "课程类型：暂无");
                    }
                    // 显示学科类型
                    if (!TextUtils.isEmpty(content.getSubjectName())) {
                        helper.setVisible(R.id.xueke_Type, true);
                        helper.setText2(R.id.xueke_Type,
                                "学科类型："
                                        + Html.fromHtml(
                                        content.getSubjectName())
                                        .toString());
                    } else {
                        helper.setVisible(R.id.xueke_Type, true);
                        helper.setText2(R.id.xueke_Type,
                                "学科类型：暂无");
                    }

                    // 显示单位
                    if (!TextUtils.isEmpty(content.getExpertWork())) {
                        // EEDS mode reuses the credit_Type and credit_Value views for the work
                        // unit and the lecturer. The other mode fills the same views with credit
                        // type and credit value.
                        helper.setVisible(R.id.credit_Type, true);
                        helper.setText2(R.id.credit_Type,
                                "单位："
                                        + Html.fromHtml(
                                        content.getExpertWork())
                                        .toString());
                    }else{
                        helper.setVisible(R.id.credit_Type, true);
                        helper.setText2(R.id.credit_Type,
                                "单位：暂无");
                    }
                    // 显示讲授人
                    if (!TextUtils.isEmpty(content.getExpertName())) {
                        helper.setVisible(R.id.credit_Value, true);
                        helper.setText2(R.id.credit_Value,
                                "讲师："
                                        + Html.fromHtml(
                                        content.getExpertName())
                                        .toString());
                    } else {
                        helper.setVisible(R.id.credit_Value, true);
                        helper.setText2(R.id.credit_Value,
                                "讲师：暂无");
                    }

                } else {
                    // 显示学分类型
                    if (!TextUtils.isEmpty(content.getCreditType())) {
                        // Outside EEDS mode only the two credit views are set here, with the same
                        // markup stripping and placeholder. couser_Type, xueke_Type and
                        // exam_imag_flag are not touched in this mode.
                        helper.setVisible(R.id.credit_Type, true);
                        helper.setText2(R.id.credit_Type,
                                "学分类型："
                                        + Html.fromHtml(
                                        content.getCreditType())
                                        .toString());
                    }else{
                        helper.setVisible(R.id.credit_Type, true);
                        helper.setText2(R.id.credit_Type,
                                "学分类型：暂无");
                    }
                    // 显示学分
                    if (!TextUtils.isEmpty(content.getCreditValue())) {
                        helper.setVisible(R.id.credit_Value, true);
                        helper.setText2(R.id.credit_Value,
                                "学分："
                                        + Html.fromHtml(
                                        content.getCreditValue())
                                        .toString());
                    } else {
                        helper.setVisible(R.id.credit_Value, true);
                        helper.setText2(R.id.credit_Value,
                                "学分：暂无");
                    }

                }
            }

            @Override
            protected void convert(AdapterViewHolder helper,
                                   Object item) {
                // The base adapter hands each list item here, so every item must be an
                // MCCoursePackageModel or the cast throws.
                bindCourse(helper, (MCCoursePackageModel) item);
            }

        };

        // The score header appears only in the mode in which requestData fetches the score.
        if ("EEDS".equals(this.courseMode)) {
            this.mListView.addHeaderView(headView);
        }

    }

    /**
     * 使用Html.fromHtml().toString()将字符串中的html标签去除
     */
    private String stripHtml(String origin) {
        // fromHtml also decodes entities, e.g. "<b>A&amp;B</b>" becomes "A&B".
        return Html.fromHtml(origin).toString();
    }

}

/*
 * Shows a set of choice questions one per page in a ViewPager, either fetched for a fresh attempt
 * or passed in already graded, and lets the user pick options, submit and then see per-question
 * results. On a fresh attempt onCreate reads the exam model, loadExam requests the questions, and
 * the callback starts an optional countdown and has showQuestions build one view per question into
 * questionViews, which the inner pager adapter serves. Option taps write selected flags straight
 * onto the question models, submitAnswers turns those flags into a JSON array, and submitToServer
 * sends it and opens the result screen on success. That screen's result code decides whether this
 * activity closes, shows answers and analyses in place from resultList, or clears every selection
 * and restarts the timer. In the graded mode passed in by intent, option taps are not wired and
 * the stored answers and correctness are drawn when each page is built.
 */
package com.zaldevo.imooc.ui.exam;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.zaldevo.mooc.R;

import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.util.DisplayUtil;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.model.AnsOption;
import com.zaldevo.imooc.logic.model.MCExamInfo;
import com.zaldevo.imooc.logic.model.MCExamModel;
import com.zaldevo.imooc.logic.model.MCExamQuesModel;
import com.zaldevo.imooc.logic.model.MCExamResultModel;
import com.zaldevo.imooc.logic.model.MCExamStructureInfoModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.utils.CountdownTimer;
import com.zaldevo.imooc.logic.utils.DensityUtil;
import com.zaldevo.imooc.logic.utils.TimeUtils;
import com.zaldevo.imooc.ui.base.MCBaseActivity;
import com.zaldevo.imooc.ui.view.BaseTitleView;
import com.zaldevo.imooc.ui.view.listener.ItemClickListener;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试,自测做题界面
 */
public class MCExamDoActivity extends MCBaseActivity implements View.OnClickListener, AnalyzeCallback {
    private static final String TAG = "MCExamDoActivity";
    private int themeColor;
    private ImageView knowImage;// iv_test_know
    private BaseTitleView titleView; // 标题栏 rl_titile
    private RelativeLayout guideLayout; // rl_guide--自测第一次启动引导
    private ProgressBar progressBar; // pb自测数据正在加载中...
    private TextView progressText; // tv_progress答题进度比1/12
    private TextView timeText; // tv_time倒计时
    private View bottomlayout;
    private TextView nextQuestionView;
    private TextView lastQuestionView;
    private ViewPager viewPager;

    // 取自最后构建的试题，提交答案时使用
    String currentQuestionId = null;

    private DialogFactory dialogFactory = new DialogFactory();
    private ConfirmDialog loadingDialog;
    private ConfirmDialog submitDialog;
    private ConfirmDialog exitDialog;

    private QuestionPagerAdapter adapter;
    private CourseDataService examRequester;// 题库数据请求
    private ArrayList<View> questionViews = new ArrayList<View>(); // 所有题目View的集合
    private MCExamModel examModel;// 试卷模型

    private CountdownTimer countdownTimer; // 倒计时控件
    /**
     * Milliseconds left. It is -1 until onCreate copies the total time, then drops by 1000 on each
     * tick and is reset on a retake.
     */
    private long remainingTime = -1;

    private String batchCode;

    /**
     * Graded questions from the intent, set only when isComplete is true.
     */
    private ArrayList<MCExamQuesModel> completeQuestions;

    /**
     * True for the graded, read-only mode: no network load, no timer, no option taps and no submit
     * button.
     */
    private boolean isComplete;

    private int unansweredIndex = 0;

    /**
     * Per-question results from the last successful submission, read by showResults.
     */
    private List resultList;

    /**
     * Posts the delayed dialog setup in showExitDialog and showUnfinishedDialog.
     */
    private Handler handler = new Handler();

    /**
     * Set when the result screen returns 202. It locks option taps and changes what back does.
     */
    private boolean hasResult;

    private String scoreFromResult;

    private boolean isBusy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read once and reused for unselected option labels, correct-answer text and the submit
        // button background.
        themeColor = getResources().getColor(R.color.theme_color);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_do);
        if (getIntent() != null) {
            // 是否传入了已完成的试题数据
            isComplete = getIntent().getBooleanExtra("isComplete", false);
            // In graded mode the already-answered question list comes from the intent, and
            // initData then skips the network load.
            if (isComplete) {
                completeQuestions = getIntent().getParcelableArrayListExtra("MCTestQuesModelList");
            }
            examModel = getIntent().getParcelableExtra("mcExamModel");
            batchCode = getIntent().getStringExtra("batchCode");
            // remainingTime starts at the exam total, so a total of 0 or less means startCountdown
            // never creates a timer.
            remainingTime = examModel.getTotalTime();
        }
        // Order matters: views must be looked up before listeners are bound, and initData needs
        // titleView and examModel already set.
        initViews();
        bindListeners();
        initData();
    }

    /**
     * 初始化控件并判断状态
     */
    private void initViews() {
        // 第一次启动引导框
        knowImage = (ImageView) findViewById(R.id.iv_test_know);

        titleView = (BaseTitleView) findViewById(R.id.rl_titile);
        guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        progressText = (TextView) findViewById(R.id.tv_progress);

        bottomlayout = findViewById(R.id.bottom_layout);

        timeText = (TextView) findViewById(R.id.tv_time);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        viewPager = (ViewPager) findViewById(R.id.test_vp);

        lastQuestionView = (TextView) findViewById(R.id.last_question);
        nextQuestionView = (TextView) findViewById(R.id.next_question);

        // 1.第一次启动引导框，处理显隐
        String firstClick = ConfigStore.getString(this, "firstguide", "firstguide");
        // The guide stays hidden only when the stored value equals "firstguide", which the
        // iv_test_know tap in onClick writes. On a first run the guide is shown and blocks paging
        // through the touch listener below.
        if (!TextUtils.isEmpty(firstClick) && "firstguide".equals(firstClick)) {
            guideLayout.setVisibility(View.GONE);
        } else {
            guideLayout.setVisibility(View.VISIBLE);
        }

        // 2.翻页按钮颜色处理
        // 滑到第一页的时候，上一题变灰
        if (viewPager.getCurrentItem() == 0) {
            // The pager has no adapter yet, so its current item is normally 0 here and the
            // previous-question button starts disabled and greyed.
            lastQuestionView.setEnabled(false);
            lastQuestionView.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.sliding_title_backgroud_color_press));
        } else {
            lastQuestionView.setEnabled(true);
            lastQuestionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.sliding_title_backgroud_color));
        }
    }

    /**
     * 事件监听处理
     */
    private void bindListeners() {
        knowImage.setOnClickListener(this);
        lastQuestionView.setOnClickListener(this);
        nextQuestionView.setOnClickListener(this);
        // 引导层显示时拦截触摸，禁止滑动试卷
        viewPager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while the guide layer is visible, so the
                // pager cannot be swiped until the user dismisses the guide.
                return guideLayout.getVisibility() == View.VISIBLE;
            }
        });

        // 滚动考题
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Progress reads current/total, with total taken from the adapter count. Below 10
                // the number goes through the "% d" format, whose space flag adds a leading space.
                // So page index 2 of 12 shows " 3/12", matching the " 1/" text set on first load,
                // while index 9 shows "10/12".
                if (position + 1 >= 10) {
                    progressText.setText(position + 1 + "/" + viewPager.getAdapter().getCount());
                } else {
                    progressText.setText(String.format("% d", position + 1) + "/" + viewPager.getAdapter().getCount());
                }

                // Both navigation buttons are re-evaluated on each selection. Previous is disabled
                // and greyed at the first page and next at the last page, so with a single
                // question both end up disabled.
                if (position == 0) {
                    // 滑到第一页的时候，上一题变灰
                    lastQuestionView.setEnabled(false);
                    lastQuestionView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sliding_title_backgroud_color_press));
                } else {
                    lastQuestionView.setEnabled(true);
                    lastQuestionView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sliding_title_backgroud_color));
                }
                if (position + 1 == viewPager.getAdapter().getCount()) {
                    // 滑到最后一页的时候，下一题变灰
                    nextQuestionView.setEnabled(false);
                    nextQuestionView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sliding_title_backgroud_color_press));
                } else {
                    nextQuestionView.setEnabled(true);
                    nextQuestionView.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.sliding_title_backgroud_color));
                }

            }

        });
        // 标题栏返回按钮
        titleView.findViewById(R.id.left_img).setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 1.设置标题
        titleView.setTitle("" + examModel.getExamName());
        // 2.展现试卷
        if (!isComplete) {// 网络下载
            // A fresh attempt loads from the network, and the timer and progress text are set in
            // the callback.
            loadExam();
        } else {// 展现传入的试题
            // Graded mode shows the passed-in questions directly, with no countdown in this path.
            progressText.setText(" 1" + "/" + completeQuestions.size());
            showQuestions(completeQuestions);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only if startCountdown ran with a positive time, hence the null check.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void startCountdown() {
        Logger.debug(TAG, "MCExamDoActivity" + "itemCount = " + viewPager.getCurrentItem());
        // Only a positive total time gets a timer and a visible time label. Ticks come every 1000
        // ms and each subtracts 1000 from remainingTime, so 90000 reads as 89000 after the first
        // tick, formatted by TimeUtils.
        if (remainingTime > 0) {
            timeText.setVisibility(View.VISIBLE);
            countdownTimer = new CountdownTimer(remainingTime, 1000);
            countdownTimer.setListener(new CountdownTimer.CountdownListener() {
                @Override
                public void onTick() {
                    remainingTime -= 1000;
                    timeText.setText("倒计时: " + TimeUtils.formatTime(remainingTime));
                }

                @Override
                public void onFinish() {
                    timeText.setText("倒计时: " + "00:00:00");
                    // When time runs out, whatever is selected is submitted, skipping the
                    // unanswered-question confirmation that the submit button shows.
                    forceSubmit();
                }
            });
            countdownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dismissing the guide stores the flag that initViews reads, so the guide is not shown on
        // later launches.
        if (id == R.id.iv_test_know) {
            guideLayout.setVisibility(View.GONE);
            ConfigStore.putString(this, "firstguide", "firstguide", "firstguide");
        } else if (id == R.id.left_img) {
            // In graded mode, and for an exam whose questions never loaded, back just closes.
            // After results were shown it returns code 202 with the exam id and scoreFromResult.
            // Otherwise a confirm dialog asks before leaving, worded by whether any question has
            // no selected option.
            if (!isComplete) {
                if (adapter == null || adapter.getQuestions() == null || adapter.getQuestions().size() <= 0) {
                    // 题页未加载
                    this.finish();
                } else {
                    if (hasResult) {
                        // 从结果跳转过来
                        Intent intentExamResult = new Intent();
                        intentExamResult.putExtra("id", examModel.getId());
                        intentExamResult.putExtra("scoreFromResult", scoreFromResult);
                        setResult(202, intentExamResult);
                        this.finish();
                    } else {
                        // 做题未提交: hasUnanswered()是否有未作答
                        if (hasUnanswered()) {
                            showExitDialog(true);// 是否退出做题
                        } else {
                            showExitDialog(false);// 是否退出自测
                        }
                    }
                }
            } else {
                this.finish();
            }
        } else if (id == R.id.last_question) {// 上一题
            // At the first page this repeats the disabled state. Otherwise it steps back one page,
            // and onPageSelected refreshes both buttons for the new page.
            if (viewPager != null && viewPager.getCurrentItem() == 0) {
                lastQuestionView.setEnabled(false);
                lastQuestionView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.sliding_title_backgroud_color_press));
            } else {
                lastQuestionView.setEnabled(true);
                lastQuestionView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.sliding_title_backgroud_color));
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);// 上页
            }
        } else if (id == R.id.next_question) {// 下一题
            // At the last page the next button is disabled. Otherwise the pager advances and
            // onPageSelected sets the final button states; moving forward leaves a page behind, so
            // the previous button is enabled here.
            if (viewPager != null && viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
                nextQuestionView.setEnabled(false);
                nextQuestionView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.sliding_title_backgroud_color_press));
            } else {
                lastQuestionView.setEnabled(true);
                lastQuestionView.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.sliding_title_backgroud_color));
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);// 下页
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back runs the title bar's back tap so both paths share the exit rules in
        // onClick. Returning true stops the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            titleView.findViewById(R.id.left_img).performClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 网络下载试卷数据,回调后显示
     */
    private void loadExam() {
        // The spinner stays up until OnAnalyzeBackBlock runs. The requester is kept in a field
        // because submitToServer reuses it, so submission depends on this load having run.
        progressBar.setVisibility(View.VISIBLE);
        examRequester = new CourseDataService();
        examRequester.requestExamQuestions(examModel.getTestpaperId(), this, this);
    }

    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, final List arrays) {
        // Only success starts the countdown and builds the pages. Network failure, empty data and
        // other codes each just show a toast and leave the pager empty.
        progressBar.setVisibility(View.GONE);
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            // 开始倒计时，并显示试题
            startCountdown();
            progressText.setText(" 1" + "/" + arrays.size());
            showQuestions(arrays);
            nextQuestionView.setEnabled(true);
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            ToastUtil.showToast(this, "网络连接失败了,请您稍后重试!", 200);
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            ToastUtil.showToast(this, "获取数据失败了,请您稍后重试!", 200);
        } else {
            ToastUtil.showToast(this, "获取数据失败了,请您稍后重试!", 200);
        }

    }

    /**
     * 通过创建题view的方式来展示所有的试题
     * 
     * @param arrayList
     */
    private void showQuestions(List arrayList) {
        // 1.每个model组合成一个题具体View
        for (int j = 0; j < arrayList.size(); j++) {
            // Views are built in index order, so questionViews.get(i) pairs with question i
            // everywhere later, including resetAnswers and showResults.
            View view = createQuestionView(j, arrayList);// 创建单个试题view
            questionViews.add(view);// 题view的集合
        }
        // 2.将题目View添加到Viewpager进行显示
        if (adapter == null) {
            adapter = new QuestionPagerAdapter(arrayList);
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 构造试题控件View
     * 
     * @param position
     * @param arrayList
     * @return
     */
    private View createQuestionView(final int position, final List arrayList) {
        // ===================== 准备工作 ==============================================================
        final MCExamQuesModel questionAns = (MCExamQuesModel) arrayList.get(position);
        // Each call overwrites this value. After showQuestions it holds the testpaperId of the
        // last question built, which submitToServer sends.
        currentQuestionId = questionAns.testpaperId;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // ===================== 大容器 ===============================================================
        // 顶部题型提示，左侧带绿色图标
        final LinearLayout scrollView1 = new LinearLayout(this);
        // scrollView1 is a vertical LinearLayout and the page root returned at the end. Its
        // hashCode seeds the ids of the answer views so showResults can find them again.
        scrollView1.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 40));
        TextView typeTips = new TextView(this);
        typeTips.setLayoutParams(param);
        typeTips.setTextSize(15);
        typeTips.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.homework_left_green),
                null, null, null);
        typeTips.setCompoundDrawablePadding(DisplayUtil.dipToPx(this, 9));
        MCExamInfo examInfo = examModel.getExamInfo();

        // The type banner gets text only when the exam structure has an entry for this question's
        // type with a positive count; otherwise it stays blank. For a singlechoice question worth
        // 2, with a "单选题" entry counting 10, it reads "单选题 ( 共10题,该题2分 ) ".
        if (examInfo != null && examInfo.structureMap != null) {
            // 不同类型的问题提醒返回字符串
            if (questionAns.answerType.equalsIgnoreCase("singlechoice")) {// 单选
                if (examInfo.structureMap.containsKey("单选题")) {
                    MCExamStructureInfoModel mcExamStructureInfoModel = examInfo.structureMap.get("单选题");// 类型提醒
                    if (mcExamStructureInfoModel.questionCount > 0) {
                        typeTips.setText("单选题 ( " + "共" + mcExamStructureInfoModel.questionCount + "题,该题"
                                + questionAns.score + "分 ) ");
                    }
                }
            } else if (questionAns.answerType.equalsIgnoreCase("bijudgement")) {// 判断
                if (examInfo.structureMap.containsKey("判断题")) {
                    MCExamStructureInfoModel mcExamStructureInfoModel = examInfo.structureMap.get("判断题");// 类型提醒
                    if (mcExamStructureInfoModel.questionCount > 0) {
                        typeTips.setText("判断题 ( " + "共" + mcExamStructureInfoModel.questionCount + "题,该题"
                                + questionAns.score + "分 ) ");
                    }
                }
            } else if (questionAns.answerType.equalsIgnoreCase("multichoice")) {// 多选
                if (examInfo.structureMap.containsKey("多选题")) {
                    MCExamStructureInfoModel mcExamStructureInfoModel = examInfo.structureMap.get("多选题");// 类型提醒
                    if (mcExamStructureInfoModel.questionCount > 0) {
                        typeTips.setText("多选题 ( " + "共" + mcExamStructureInfoModel.questionCount + "题,该题"
                                + questionAns.score + "分 ) ");
                    }
                }
            }
        }
        typeTips.setTextColor(Color.parseColor("#616161"));
        typeTips.setBackgroundColor(Color.parseColor("#E5E5E5"));
        typeTips.setPadding(0, 8, 0, 8);
        typeTips.setGravity(Gravity.CENTER | Gravity.LEFT);
        scrollView1.addView(typeTips);// 将试题类型提醒添加进View
        // ===================== 顶部滚动容器 =========================================================
        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The scroll view is the only weighted child, so it takes all the height left after the
        // fixed-height banner, the optional submit button and the answer area.
        lp3.weight = 110;
        scrollView.setLayoutParams(lp3);
        LinearLayout linearLayout = new LinearLayout(this);
        // ===================== 题文本 ============================================================
        // 配置TextView
        LinearLayout.LayoutParams parmas2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parmas2.setMargins(25, 35, 30, 12);
        TextView textView2 = new TextView(this);
        textView2.setTextSize(18);
        textView2.setTextColor(Color.parseColor("#000000"));
        textView2.setText((position + 1) + ". " + questionAns.title);
        textView2.setLayoutParams(parmas2);
        linearLayout.addView(textView2);
        scrollView.addView(linearLayout);
        scrollView1.addView(scrollView);

        // These are set after the view is added and still apply at layout. FrameLayout params fit
        // because the parent is a ScrollView.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Log.d("positionP:", "count:" + arrayList.size() + ",position:" + position);
        // Only the last page of a fresh attempt gets the submit button. Its bt_save id lets
        // showResults hide it.
        if (arrayList.size() - 1 == position) {// 最后一道题
            if (!isComplete) {// 未完成，有提交按钮
                // ===================== 提交按钮 ======
                Button button = new Button(this);
                parmas2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 45));
                parmas2.leftMargin = 20;
                parmas2.rightMargin = 20;
                parmas2.bottomMargin = 50;
                button.setText("交卷");
                button.setTextSize(18);
                button.setId(R.id.bt_save);

                button.setTextColor(Color.parseColor("#FFFFFF"));
                button.setBackgroundColor(themeColor);
                button.setOnClickListener(new View.OnClickListener() {// 提交实现
                            @Override
                            public void onClick(View v) {
                                // With an unanswered question the user confirms first. Otherwise
                                // the loading dialog shows and the answers are sent at once.
                                if (hasUnanswered() == true) {// 有未做完的题
                                    showUnfinishedDialog();
                                } else {
                                    showSubmittingDialog();
                                    submitAnswers();
                                }

                            }
                        });
                button.setLayoutParams(parmas2);
                scrollView1.addView(button);// 提交按钮
            }
        }
        // ---------------------------------- 答案区容器 -----------------------------------------------
        LinearLayout answerView = new LinearLayout(this);
        answerView.setBackgroundColor(Color.WHITE);
        // The answer area starts hidden in a fresh attempt and is revealed by showResults, or in
        // graded mode just below.
        answerView.setVisibility(View.GONE);
        answerView.setMinimumHeight(110);
        answerView.setOrientation(LinearLayout.VERTICAL);
        answerView.setLayoutParams(parmas2);
        answerView.setBackgroundColor(Color.parseColor("#F6F6F6"));

        // 容器要有一个id，带顺序的，方便能在viewpager里能找到不同的考题ll里的不同答案容器
        answerView.setId(scrollView1.hashCode() + position);
        LinearLayout.LayoutParams lpan = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        answerView.setLayoutParams(lpan);
        // --------------------------------- 正确答案 --------------------------------------------------
        LinearLayout.LayoutParams parmas3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        parmas3.setMargins(30, 25, 30, 15);
        final TextView answer = new TextView(this);
        answer.setTextSize(15);
        Drawable answerDraw = getResources().getDrawable(R.drawable.test_key_r);
        // Equal left and right, and equal top and bottom, give an empty rectangle. The icon takes
        // no room until setCompoundDrawablesWithIntrinsicBounds replaces it with the green or red
        // key at full size.
        answerDraw.setBounds(10, 10, 10, 10);
        answer.setCompoundDrawables(answerDraw, null, null, null);
        answer.setCompoundDrawablePadding(DisplayUtil.dipToPx(this, 9));
        answer.setLayoutParams(parmas3);
        answer.setId((scrollView1.hashCode() + position) + "tv_ans".hashCode());
        answerView.addView(answer);// 添加正确答案
        final TextView analysis = new TextView(this);
        analysis.setTextSize(15);
        analysis.setLayoutParams(new LinearLayout.LayoutParams(parmas3));
        analysis.setId((scrollView1.hashCode() + position) + "tv_par".hashCode());
        answerView.addView(analysis);// 添加解析

        scrollView1.addView(answerView);// 添加答案区
        // Graded mode uses the passed-in correct flag and correctAnswer, and leaves the analysis
        // view empty here.
        if (isComplete) {
            answerView.setVisibility(View.VISIBLE);

            if (questionAns.correct == 1) {
                answer.setTextColor(themeColor);
                answer.setText("恭喜你,答对了!");
                answer.setText("恭喜你,答对了!" + "您的答案为 : " + questionAns.correctAnswer);
                answer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_g), null,
                        null, null);
            } else {
                answer.setText("很遗憾,答错了!" + "标准答案 : " + questionAns.correctAnswer);
                answer.setTextColor(Color.parseColor("#D94D4D"));
                answer.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_r), null,
                        null, null);
            }
        }

        // ===================== 选项区 ================================================================
        // 遍历给试题增加选项
        for (int i = 0; i < questionAns.options.size(); i++) {
            // option and answers refer to the same element, and the listeners below use both.
            final AnsOption option = questionAns.options.get(i);
            final AnsOption answers = questionAns.options.get(i);
            // ----------------- 选项容器 --------------------------------------------------------
            final LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setOrientation(LinearLayout.VERTICAL); // 选项容器和分割线的总布局为垂直
            linearLayout.addView(layout);

            // ------------------- 注意容器必须要包一个要不选项和提示会出现在一行 -------------------------
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout sublinearLayout = new LinearLayout(this); // 选项的总布局
            sublinearLayout.setLayoutParams(params);
            sublinearLayout.setMinimumHeight(115);
            sublinearLayout.setOrientation(LinearLayout.HORIZONTAL); // 选项水平布局
            sublinearLayout.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(sublinearLayout);

            // ------------A、B、C、D选项 ------------------------------------------------------
            final TextView tv1 = new TextView(this);
            tv1.setText(option.label);
            tv1.setBackgroundResource(R.drawable.test_choice_w);// 默认未选中
            tv1.setTextColor(themeColor);
            tv1.setGravity(Gravity.CENTER);
            // The option's hashCode, boxed as an Integer, tags the label view. findViewWithTag
            // matches by equals, which is how the other options' tap handlers and resetAnswers
            // reach this label later.
            tv1.setTag(questionAns.options.get(i).hashCode());// 保证选项唯一身份
            // Single-choice and judgement options get radio artwork and multi-choice gets checkbox
            // artwork. Any other type keeps the default set just above.
            if (questionAns.answerType.equalsIgnoreCase("singlechoice")
                    || questionAns.answerType.equalsIgnoreCase("bijudgement")) {// 单选和判断
                tv1.setBackgroundResource(R.drawable.test_radio_w);
            } else if (questionAns.answerType.equalsIgnoreCase("multichoice")) {// 多选
                tv1.setBackgroundResource(R.drawable.test_choice_w);
            }

            LinearLayout.LayoutParams parmas_bg = new LinearLayout.LayoutParams(
                    DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
            parmas_bg.setMargins(25, 12, 12, 12);
            tv1.setLayoutParams(parmas_bg);
            sublinearLayout.addView(tv1);

            final TextView tv2 = new TextView(this);
            tv2.setPadding(0, 30, 0, 30);
            tv2.setText(questionAns.options.get(i).content);
            tv2.setTextSize(15);
            tv2.setTextColor(Color.parseColor("#717171"));
            sublinearLayout.addView(tv2);

            // tv2的layoutParams
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.leftMargin = 7;
            // A new view has not been measured yet, so getMeasuredWidth() is 0 here. This margin
            // and the divider's side margins therefore come to 39 px.
            params2.rightMargin = 39 + tv1.getMeasuredWidth();
            tv2.setLayoutParams(params2);
            // -------------------横向分割线--------------------------------------------
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params3.setMargins(39 + tv1.getMeasuredWidth(), 0, 39 + tv1.getMeasuredWidth(), 0);
            View vi = new View(this);
            vi.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
            layout.addView(vi);
            vi.setLayoutParams(params3);
            // -----------------选项点击监听-------------------------------------
            // 已完成的试题只展示所选选项，不响应点击
            if (!isComplete) {
                layout.setOnClickListener(new ItemClickListener(i) {
                    @Override
                    public void onClick(View v) {
                        // After results are shown (hasResult), taps on options change nothing.
                        if (hasResult) {

                        } else {
                            // Single-choice and judgement act as radio buttons. getPosition() is
                            // compared with each index: the matching option toggles and every
                            // other option is cleared through its tagged label. With A selected,
                            // tapping B clears A and turns B on; tapping B again clears it,
                            // leaving the question unanswered.
                            if (questionAns.answerType.equalsIgnoreCase("singlechoice")
                                    || questionAns.answerType.equalsIgnoreCase("bijudgement")) {// 单选和判断
                                for (int i = 0; i < questionAns.options.size(); i++) {
                                    getPosition();
                                    if (getPosition() == i) {
                                        if (answers.selected) {
                                            answers.selected = false;
                                            tv1.setTextColor(themeColor);
                                            tv1.setBackgroundResource(R.drawable.test_radio_w);
                                        } else {
                                            answers.selected = true;
                                            tv1.setTextColor(Color.parseColor("#ffffff"));
                                            tv1.setBackgroundResource(R.drawable.test_radio_g);
                                        }
                                    } else {// 非当前选项
                                        TextView tv = (TextView) scrollView1.findViewWithTag(questionAns.options
                                                .get(i).hashCode());
                                        tv.setTextColor(themeColor);
                                        tv.setBackgroundResource(R.drawable.test_radio_w);
                                        questionAns.options.get(i).selected = false;
                                    }
                                }
                            } else if (questionAns.answerType.equalsIgnoreCase("multichoice")) {// 多选
                                // Multi-choice toggles only the tapped option. Its selected flag
                                // is what hasUnanswered and submitAnswers read.
                                if (option.selected) {
                                    option.selected = false;
                                    tv1.setTextColor(themeColor);
                                    tv1.setBackgroundResource(R.drawable.test_choice_w);
                                } else {
                                    option.selected = true;
                                    tv1.setTextColor(Color.parseColor("#ffffff"));
                                    tv1.setBackgroundResource(R.drawable.test_choice_g);
                                }
                            }
                        }
                    }
                });
            } else {// 已完成的试题，标出所选选项
                // An option is marked when its label occurs anywhere in the stored own-answer
                // string. A null or empty answer marks none.
                String ans = questionAns.getOwnAnswer();
                if (!TextUtils.isEmpty(ans)) {
                    if (ans.contains(answers.label)) {
                        tv1.setTextColor(Color.parseColor("#FFFFFF"));
                        if (questionAns.answerType.equalsIgnoreCase("singlechoice")
                                || questionAns.answerType.equalsIgnoreCase("bijudgement")) {// 单选和判断
                            tv1.setBackgroundResource(R.drawable.test_radio_g);
                        } else if (questionAns.answerType.equalsIgnoreCase("multichoice")) {// 多选
                            tv1.setBackgroundResource(R.drawable.test_choice_g);
                        }
                    }
                }
            }
        }
        return scrollView1;// 返回试题View
    }

    /**
     * 退出确认提示
     */
    private void showExitDialog(boolean hasUnfinished) {
        String title;
        // The wording differs between having unanswered questions and having a fully answered but
        // unsent exam.
        if (hasUnfinished) {
            title = "你还有题目未做,是否退出?";
        } else {
            title = "当前自测还未提交，是否退出?";
        }
        exitDialog = dialogFactory.createConfirmDialog(this, title);
        // The non-cancelable flag and the confirm action are attached through the handler 200 ms
        // after the dialog is created. Confirming closes the activity without submitting.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitDialog.setCancelable(false);
                exitDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCExamDoActivity.this.finish();
                    }
                });
            }
        }, 200);
    }

    /**
     * 还有题未做时的提交确认
     */
    private void showUnfinishedDialog() {
        // Confirming submits despite unanswered questions, along the same path the submit button
        // takes when everything is answered.
        submitDialog = dialogFactory.createConfirmDialog(this, "还有题未做,是否提交?");
        submitDialog.setCancelable(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSubmittingDialog();
                        submitAnswers();
                        submitDialog.dismiss();
                    }
                });
            }
        }, 200);
    }

    private void forceSubmit() {
        showSubmittingDialog();
        submitAnswers();
    }

    private void showSubmittingDialog() {
        String message = "亲,你的试卷正在提交中,\n请耐心等待一下下~";
        // The dialog is kept in a field so dismissSubmittingDialog can close it when the server
        // replies.
        loadingDialog = dialogFactory.createLoadingDialog(this, message, 0);
    }

    private void dismissSubmittingDialog() {
        // The null check covers the case where no submit dialog was ever created.
        if (loadingDialog != null && loadingDialog.isVisible()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Stops at the first question with no selected option, records its index in unansweredIndex
     * and returns true. A question is checked only at its last option, so one with an empty option
     * list never counts as unanswered. For example, question 0 with B selected and question 1 with
     * nothing selected gives unansweredIndex 1 and true. The adapter must already exist.
     */
    private boolean hasUnanswered() {
        boolean hasUnanswered = false;
        ArrayList<MCExamQuesModel> questionAnswers = (ArrayList<MCExamQuesModel>) adapter.getQuestions();
        for (int i = 0; i < questionAnswers.size() && !hasUnanswered; i++) {
            boolean ans = false;
            ArrayList<AnsOption> aa = questionAnswers.get(i).options;
            for (int j = 0; j < aa.size(); j++) {
                if (aa.get(j).selected == true) {
                    ans = true;
                }
                if (j == aa.size() - 1) {
                    if (!ans) {
                        unansweredIndex = i;
                        hasUnanswered = true;
                    }
                }
            }
        }
        return hasUnanswered;
    }

    private void submitAnswers() {

        // Each question becomes {"id": questionId, "answer": ...} in page order, and unanswered
        // ones get an empty answer.
        ArrayList<MCExamQuesModel> questionAnswers = (ArrayList<MCExamQuesModel>) adapter.getQuestions();
        StringBuilder stringBuilder = new StringBuilder();

        try {
            JSONArray jsonStudentAnswers = new JSONArray();
            for (MCExamQuesModel ansModel : questionAnswers) {
                // 可能会有多个答案，依次遍历
                ArrayList<AnsOption> aa = ansModel.options;
                String ans = "";
                for (int j = 0; j < aa.size(); j++) {
                    // For a one-character label the String hashCode is that character's code, so
                    // subtracting 65 maps "A" to 0 and "C" to 2. Selected options are joined with
                    // "_|_", giving "0_|_2" for A and C.
                    if (aa.get(j).selected == true) {
                        // 选项字母转换为序号（A 为 0）
                        ans += (aa.get(j).label.hashCode() - 65) + "_|_";
                    }
                }
                // Strips the separator left after the last selected option. replaceAll takes a
                // regex, so the pipe must be escaped.
                if (ans.endsWith("_|_")) {
                    ans = ans.replaceAll("_\\|_$", "");
                }
                // ans就是学生的答案，把每道题的答案添加到JSONArray中去
                JSONObject studentAnswer = new JSONObject();
                studentAnswer.put("id", ansModel.questionId);// 题目id
                studentAnswer.put("answer", ans);// 学生答案
                jsonStudentAnswers.put(studentAnswer);
            }
            Logger.debug(TAG, TAG + " *********     " + jsonStudentAnswers);

            // Appending the JSONArray adds its JSON text, which is the whole payload.
            stringBuilder.append(jsonStudentAnswers);
            submitToServer(stringBuilder.toString());

        } catch (JSONException e) {
            // On a JSON error the stack trace is printed and submitToServer is not called.
            e.printStackTrace();
        }
    }

    private void submitToServer(String asswerstring) {
        Logger.info(TAG, batchCode);
        Logger.info(TAG, asswerstring);

        // Sends currentQuestionId, the JSON answers and the batch code through the requester
        // created in loadExam. The reply arrives in the callback below.
        examRequester.submitExamAnswers(currentQuestionId, asswerstring, batchCode, new AnalyzeCallback() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List mcTestResultModels_WorkOut) {
                // The loading dialog closes on every reply. A reply with no result list reports
                // failure; otherwise network failure is checked first, then errorcode 1 means
                // success.
                dismissSubmittingDialog();
                if (mcTestResultModels_WorkOut != null && mcTestResultModels_WorkOut.size() > 0) {
                    MCExamResultModel testResultModel = (MCExamResultModel) mcTestResultModels_WorkOut.get(0);

                    if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                        ToastUtil.show(MCExamDoActivity.this, "网络连接失败！");
                    } else if (result.getErrorcode() == 1) {
                        // 提交成功
                        if (examModel.getTotalTime() > 0) {// 有设置考试时间
                            // A timer exists only when the total time is positive, matching the
                            // condition in startCountdown.
                            countdownTimer.cancel();
                        }
                        // Kept for showResults, which reads entry i for question i, so this list
                        // must follow the question order.
                        resultList = mcTestResultModels_WorkOut;
                        Intent intent = new Intent(MCExamDoActivity.this, MCExamResultActivity.class);
                        intent.putExtra("MCTestModel", examModel);
                        intent.putExtra("examResultModel", testResultModel);
                        intent.putExtra("batchCode", batchCode);
                        intent.putExtra("isComplete", false);
                        // The result screen answers through onActivityResult with code 200, 202 or
                        // 205.
                        startActivityForResult(intent, 0);

                    } else {
                        ToastUtil.show(MCExamDoActivity.this, "提交失败");
                    }
                } else {
                    ToastUtil.show(MCExamDoActivity.this, "提交失败");
                }
            }

        }, this);
    }

    // =====================================================================================================
    // 以下为结果模块
    // =====================================================================================================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Code 200 passes the result on with this exam's id added, then closes.
        if (resultCode == 200) {
            if (intent != null) {
                intent.putExtra("id", examModel.getId());
            }
            setResult(200, intent);
            MCExamDoActivity.this.finish();
        } else if (resultCode == 202) {
            // Code 202 keeps the activity open in result mode: options lock, back returns 202, and
            // answers are drawn on each page.
            hasResult = true;
            showResults();
        } else if (resultCode == 205) {
            // Code 205 starts a retake. Time goes back to the full total and the existing timer
            // restarts, then every selection is cleared.
            remainingTime = examModel.getTotalTime();
            if (remainingTime > 0) {
                timeText.setText("倒计时: " + TimeUtils.formatTime(remainingTime));
                countdownTimer.start();
            }
            resetAnswers();
        }
    }

    private void reserved() {
    }

    // 重置题目的控件
    private void resetAnswers() {
        // Relies on questionViews.get(i) being the view built for question i, so the tag lookup
        // finds that question's labels.
        ArrayList<MCExamQuesModel> questionAnswers = (ArrayList<MCExamQuesModel>) adapter.getQuestions();
        for (int i = 0; i < questionAnswers.size(); i++) {

            for (int j = 0; j < questionAnswers.get(i).options.size(); j++) {
                // Clearing the model flag is what resets the submitted answer; the drawable and
                // colour changes only restore the look.
                questionAnswers.get(i).options.get(j).selected = false;
                TextView tv = (TextView) questionViews.get(i).findViewWithTag(
                        questionAnswers.get(i).options.get(j).hashCode());

                if (questionAnswers.get(i).answerType.equalsIgnoreCase("singlechoice")
                        || questionAnswers.get(i).answerType.equalsIgnoreCase("bijudgement")) {// 单选和判断
                    tv.setBackgroundResource(R.drawable.test_radio_w);
                } else if (questionAnswers.get(i).answerType.equalsIgnoreCase("multichoice")) {// 多选
                    tv.setBackgroundResource(R.drawable.test_choice_w);
                }

                tv.setTextColor(themeColor);
            }
        }
        // Jumps to the first page without the scroll animation.
        viewPager.setCurrentItem(0, false);
    }

    private void showResults() {
        // The bottom bar is hidden in result mode.
        bottomlayout.setVisibility(View.GONE);
        ArrayList<MCExamQuesModel> questionAnswers = (ArrayList<MCExamQuesModel>) adapter.getQuestions();
        for (int i = 0; i < questionAnswers.size(); i++) {
            View questionView = questionViews.get(i);// 题
            // The submit button exists only on the last page, so only there is it hidden.
            if ((i + 1) == questionAnswers.size()) {
                questionView.findViewById(R.id.bt_save).setVisibility(View.GONE);
            }
            TextView textView1 = (TextView) questionView.findViewById((questionView.hashCode() + i)
                    + "tv_ans".hashCode());
            Log.d("get-id", "code:" + questionView.hashCode() + i + "tv_ans".hashCode());

            // Looks up the answer area by the id set in createQuestionView. questionView is the
            // same root object, so its hashCode plus i rebuilds that id.
            questionView.findViewById(questionView.hashCode() + i).setVisibility(View.VISIBLE);
            TextView textView = (TextView) questionView.findViewById((questionView.hashCode() + i)
                    + "tv_par".hashCode());// 解析
            // resultList must hold at least as many entries as there are questions. Entry i
            // supplies correctness, the correct option and the solution for page i.
            MCExamResultModel currentResult = (MCExamResultModel) resultList.get(i);

            if (currentResult != null) {
                if (currentResult.getCorrectness() == 1) {
                    textView1.setTextColor(themeColor);
                    textView1.setText("恭喜你,答对了!" + "您的答案为 : " + currentResult.getCorrectOption());

                    textView1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_g),
                            null, null, null);
                } else {
                    textView1.setText("很遗憾,答错了!" + "标准答案 : " + currentResult.getCorrectOption());
                    textView1.setTextColor(Color.parseColor("#D94D4D"));// 红色摘要

                    textView1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.test_key_r),
                            null, null, null);
                }

                // A null or empty solution falls back to a placeholder text.
                if (currentResult.getSolution() != null && !currentResult.getSolution().equals("")) {
                    textView.setText(currentResult.getSolution());
                } else {
                    textView.setText("暂无答案解析");
                }
            }
        }
        viewPager.setCurrentItem(0, false);


    }

    /**
     * Serves the prebuilt question views. The model list it holds is what hasUnanswered,
     * submitAnswers, resetAnswers and showResults read, while the page count comes from
     * questionViews.
     */
    private class QuestionPagerAdapter extends PagerAdapter {

        java.util.List questions;

        public QuestionPagerAdapter(java.util.List questions) {
            this.questions = questions;
        }

        public java.util.List getQuestions() {
            return questions;
        }

        @Override
        public int getCount() {
            return questionViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the views themselves, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing only detaches the view. It stays in questionViews with its selection state
            // and is added back by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(questionViews.get(position));
            return questionViews.get(position);
        }
    }
}

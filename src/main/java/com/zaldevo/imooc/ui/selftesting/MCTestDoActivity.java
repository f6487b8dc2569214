/*
 * Runs a self-test on a paged screen. Questions either come from CourseDataService or, when the
 * intent marks the test complete, arrive in the intent and are shown with results already filled
 * in. Every page is built once in code, kept in questionViews and handed out by the inner pager
 * adapter, while the adapter's question list holds the option selection state that hasUnanswered,
 * submitAnswers and resetAnswers read. Submitting joins the selected labels into one string, sends
 * it through the same service and opens MCTestResultActivity. The integer code that activity
 * returns decides whether this screen closes, reveals per-question results, or clears answers and
 * restarts the countdown.
 */
package com.zaldevo.imooc.ui.selftesting;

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
import com.zaldevo.base.util.DisplayUtil;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.model.AnsOption;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTestAdditionalData;
import com.zaldevo.imooc.logic.model.MCTestInfo;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.MCTestQuesModel;
import com.zaldevo.imooc.logic.model.MCTestResultModel;
import com.zaldevo.imooc.logic.model.MCTestStatisticInfo;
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

/**
 * Serves as its own click listener for the guide image and the title's back image, and as the
 * AnalyzeCallback for question loading; answer submission uses a separate anonymous callback.
 */
public class MCTestDoActivity extends MCBaseActivity implements View.OnClickListener, AnalyzeCallback {
    /**
     * Stays null until the first showQuestions call; hasUnanswered, submitAnswers, resetAnswers
     * and showAnswerResults read its question list without a null check, so they must only run
     * after questions are shown.
     */
    private QuestionPagerAdapter adapter;
    private MCTestModel testModel;
    private int themeColor;
    private DialogFactory dialogBuilder = new DialogFactory();
    /**
     * One prebuilt page per question, added in question order, so index i here and index i in the
     * adapter's question list refer to the same question; resetAnswers and showAnswerResults
     * depend on that alignment.
     */
    private ArrayList<View> questionViews = new ArrayList<View>();
    /**
     * Filled only when the intent sets isComplete; otherwise questions come from the service
     * callback and live only in the adapter.
     */
    private ArrayList<MCTestQuesModel> questionList;
    /**
     * Created in fetchQuestions and reused by submitToServer; submitting is only reachable in
     * answer mode, where fetchQuestions has already run.
     */
    private CourseDataService testService;
    private BaseTitleView titleView;
    private RelativeLayout guideLayout;
    private ViewPager viewPager;
    private View bottomLayout;
    /**
     * True means review mode: no loading, no timer, no submit button, and option taps are not
     * wired.
     */
    private boolean isComplete;

    private CountdownTimer countdownTimer;
    /**
     * Starts at -1, is overwritten in onCreate with the test's time limit, and drops by 1000 on
     * every tick; zero or below means startCountdown creates no timer.
     */
    private long remainingMillis = -1;
    private TextView timeText;
    private ProgressBar progressBar;

    private ConfirmDialog exitDialog;
    private ConfirmDialog submitDialog;
    private ConfirmDialog waitDialog;

    /**
     * Set once the result screen answers with code 202; from then on option taps do nothing and
     * the back control returns the score instead of asking to exit.
     */
    private boolean showingResult;
    private ImageView knowImage;
    private TextView progressText;
    /**
     * Score text handed back by the result screen, forwarded to this screen's caller when the user
     * leaves after viewing results.
     */
    private String score;

    /**
     * Written by hasUnanswered with the zero-based index of the first question that has no
     * selected option.
     */
    private int unansweredIndex = 0;
    private Handler handler = new Handler();
    /**
     * Raw list from the submit response; findResultByIndex casts each entry to MCTestResultModel
     * when filling the result panels.
     */
    private List results;

    private static final String TAG = "MCTestDoActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only needs resources, so it can be read before super.onCreate; later view-building code
        // uses it for text and button colors.
        themeColor = this.getResources().getColor(R.color.theme_color);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selftest_do);
        if (getIntent() != null) {
            this.isComplete = getIntent().getBooleanExtra("isComplete", false);
            if (isComplete) {
                // In review mode the questions, including each one's result, user answer and
                // analysis, must be in the intent because nothing is fetched.
                this.questionList = getIntent().getParcelableArrayListExtra("MCTestQuesModelList");
            }
            // The test model is required: its time limit is read immediately and its id, title and
            // test info are used throughout.
            testModel = getIntent().getParcelableExtra("MCTestModel");
            this.remainingMillis = testModel.getTimeLimit();
        }
        // Views must be looked up before setListeners attaches to them and before initData fills
        // them.
        initViews();
        setListeners();
        initData();
    }

    private void initViews() {
        this.knowImage = (ImageView) findViewById(R.id.iv_test_know);
        this.titleView = (BaseTitleView) findViewById(R.id.rl_titile);
        this.guideLayout = (RelativeLayout) findViewById(R.id.rl_guide);
        this.progressText = (TextView) findViewById(R.id.tv_progress);
        this.bottomLayout = findViewById(R.id.bottom_layout);
        this.timeText = (TextView) this.findViewById(R.id.tv_time);
        this.progressBar = (ProgressBar) findViewById(R.id.pb);
        viewPager = (ViewPager) findViewById(R.id.test_vp);
    }

    private void setListeners() {
        this.knowImage.setOnClickListener(this);
        // Swallows every touch on the pager while the guide overlay is visible, so the user cannot
        // page until tapping the guide image hides it.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (guideLayout.getVisibility() == View.VISIBLE) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // For single-digit pages the "% d" format pads the number with a leading space,
                // e.g. position 4 in a 12-question test gives " 5/12", while position 11 gives
                // "12/12".
                if ((position + 1) >= 10) {
                    progressText.setText((position + 1) + "/" + viewPager.getAdapter().getCount());
                } else {
                    progressText.setText(String.format("% d", position + 1) + "/" + viewPager.getAdapter().getCount());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Back from the title bar and the hardware back key both end up in onClick under this id.
        this.titleView.findViewById(R.id.left_img).setOnClickListener(this);

    }

    private void initData() {
        // The guide overlay is shown first in answer mode and is hidden straight away in review
        // mode, where paging is allowed immediately.
        this.guideLayout.setVisibility(View.VISIBLE);
        this.titleView.setTitle(testModel.getTitle() + "");
        if (isComplete == false) {
            fetchQuestions();
        } else {
            this.guideLayout.setVisibility(View.GONE);
            // The leading space matches the padded format used by onPageSelected for single-digit
            // pages.
            this.progressText.setText(" 1/" + questionList.size());
            showQuestions(questionList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer exists only when a positive time limit was set and questions loaded
        // successfully, hence the null check.
        if (this.countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    private void startCountdown() {
        // No timer starts for a limit of zero or less, and the time label stays in its
        // layout-defined visibility.
        if (remainingMillis > 0) {
            this.timeText.setVisibility(View.VISIBLE);
            this.countdownTimer = new CountdownTimer(remainingMillis, 1000);
            countdownTimer.setListener(new CountdownTimer.CountdownListener() {
                @Override
                public void onTick() {
                    // The field is decremented by hand to track the displayed time; with a 600000
                    // ms limit the first tick shows the formatted value of 599000.
                    remainingMillis -= 1000;
                    timeText.setText("倒计时: " + TimeUtils.formatTime(remainingMillis));
                }

                @Override
                public void onFinish() {
                    timeText.setText("倒计时: 00:00:00");
                    // Time running out submits without the unanswered-questions prompt that the
                    // submit button shows.
                    forceSubmit();
                }
            });
            this.countdownTimer.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_test_know) {
            // Dismissing the guide also lifts the paging block in the pager's touch listener.
            this.guideLayout.setVisibility(View.GONE);
        } else if (id == R.id.left_img) {
            // Review mode and an empty or missing question list simply close; otherwise the result
            // state decides what back means.
            if (this.isComplete == false) {
                if (adapter != null && adapter.getQuestions() != null && adapter.getQuestions().size() > 0) {
                    // After results were shown the caller receives code 202 with the test id and
                    // the score taken from the result screen.
                    if (showingResult) {
                        Intent intent = new Intent();
                        intent.putExtra("id", this.testModel.getId());
                        intent.putExtra("scoreFromResult", this.score);
                        this.setResult(202, intent);
                        this.finish();
                    } else {
                        // The exit prompt wording differs depending on whether any question still
                        // has no selected option.
                        if (this.hasUnanswered()) {
                            this.showExitConfirm(true);
                        } else {
                            this.showExitConfirm(false);
                        }
                    }
                } else {
                    finish();
                }
            } else {
                finish();
            }

        }
    }
    
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        // Routes the back key through the title's back image so both share the exit and
        // result-return logic; the key is always consumed here.
        if (keyCode == KeyEvent.KEYCODE_BACK) { 
           titleView.findViewById(R.id.left_img).performClick();
           return true;
        } 
        return super.onKeyDown(keyCode, event);
    } 

    private void fetchQuestions() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.testService = new CourseDataService();
        // This activity is passed as the callback, so OnAnalyzeBackBlock receives the question
        // list; the service is kept for the later submit call.
        this.testService.loadQuestions(String.valueOf(testModel.getId()), testModel.getCourseId(), testModel.getSectionId(), this, this);
    }

    @Override
    public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
        this.progressBar.setVisibility(View.GONE);
        // Only a successful load starts the countdown and builds the pages, so a failed load
        // leaves an empty pager with no timer.
        if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
            // 开始计时
            this.startCountdown();
            this.progressText.setText(" 1/" + list.size());
            this.showQuestions(list);
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
            ToastUtil.showToast(this, "网络连接失败了,请您稍后重试!", 200);
        } else if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_EMPTY) {
            ToastUtil.showToast(this, "获取数据失败了,请您稍后重试!", 200);
        }
    }

    private void showQuestions(List questions) {
        // All pages are built up front rather than lazily, so option selection drawn on a page
        // survives paging away and back.
        for (int i = 0; i < questions.size(); i++) {
            View itemView = this.createQuestionView(i, questions);
            questionViews.add(itemView);
        }
        // The first call creates the adapter with this list; a later call appends further pages
        // and only refreshes, keeping the original list in the adapter.
        if (adapter == null) {
            adapter = new QuestionPagerAdapter(questions);
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /*
     * 创建题目view
     */
    private View createQuestionView(final int position, final List questions) {
        // Builds a vertical page: a type header, a scrolling area with the title and options, a
        // submit button on the last page in answer mode, and a result panel that stays hidden
        // until results exist.
        final MCTestQuesModel question = (MCTestQuesModel) questions.get(position);
        final LinearLayout vl = new LinearLayout(MCTestDoActivity.this);
        LinearLayout.LayoutParams l_config_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        vl.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams l_config = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MCTestDoActivity.this, 40));
        TextView mcTType = new TextView(MCTestDoActivity.this);
        mcTType.setLayoutParams(l_config);
        mcTType.setTextSize(15);
        mcTType.setCompoundDrawablesWithIntrinsicBounds(MCTestDoActivity.this.getResources().getDrawable(R.drawable.homework_left_green), null, null, null);
        mcTType.setCompoundDrawablePadding(DisplayUtil.dipToPx(MCTestDoActivity.this, 9));
        MCTestInfo mc_test = testModel.getTestInfo();
        // The header gets text only when the statistics map has the uppercase key for this
        // question's type with a positive count; otherwise it shows just its icon and background.
        if (mc_test != null && mc_test.statistics != null) {
            if (question.type.equalsIgnoreCase("danxuan")) {
                if (mc_test.statistics.containsKey("DANXUAN")) {
                    MCTestStatisticInfo s = mc_test.statistics.get("DANXUAN");
                    if (s.count > 0) {
                        mcTType.setText("单选题" + " ( 共" + s.count + "题,每题" + s.score + "分 ) ");
                    }
                }
            } else if (question.type.equalsIgnoreCase("panduan")) {
                if (mc_test.statistics.containsKey("PANDUAN")) {
                    MCTestStatisticInfo s = mc_test.statistics.get("PANDUAN");
                    if (s.count > 0) {
                        mcTType.setText("判断题" + " ( 共" + s.count + "题,每题" + s.score + "分 ) ");
                    }
                }
            } else if (question.type.equalsIgnoreCase("duoxuan")) {
                if (mc_test.statistics.containsKey("DUOXUAN")) {
                    MCTestStatisticInfo s = mc_test.statistics.get("DUOXUAN");
                    if (s.count > 0) {
                        mcTType.setText("多选题" + " ( 共" + s.count + "题,每题" + s.score + "分 ) ");
                    }
                }
            }
        }

        mcTType.setTextColor(Color.parseColor("#616161"));
        mcTType.setBackgroundColor(Color.parseColor("#E5E5E5"));
        mcTType.setPadding(0, 8, 0, 8);
        mcTType.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        vl.addView(mcTType);

        ScrollView sv = new ScrollView(MCTestDoActivity.this);
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The weight lets the scroll area take the height left over by the header, the submit
        // button and the result panel.
        l.weight = 110f;
        sv.setLayoutParams(l);
        LinearLayout ll = new LinearLayout(MCTestDoActivity.this);
        LinearLayout.LayoutParams l_t = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        l_t.setMargins(25, 35, 30, 12);
        TextView tv = new TextView(MCTestDoActivity.this);
        tv.setTextSize(18);
        tv.setTextColor(Color.parseColor("#000000"));
        tv.setText((position + 1) + ". " + question.title);
        tv.setLayoutParams(l_t);

        ll.addView(tv);
        sv.addView(ll);
        vl.addView(sv);

        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        Log.d("positionP:", "count:" + questions.size() + "," + "position:" + position);
        // Only the last page in answer mode gets the submit button; its id is used by
        // showAnswerResults to hide it later.
        if ((questions.size() - 1) == position && isComplete == false) {
            Button b = new Button(MCTestDoActivity.this);
            l_t = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(MCTestDoActivity.this, 45));
            l_t.leftMargin = 20;
            l_t.rightMargin = 20;
            l_t.bottomMargin = 50;
            b.setText("交卷");
            b.setTextSize(18);
            b.setId(R.id.bt_save);
            b.setTextColor(Color.parseColor("#FFFFFF"));
            b.setBackgroundColor(themeColor);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 提交
                    if (hasUnanswered()) {
                        showSubmitConfirm();
                    } else {
                        showSubmittingDialog();
                        submitAnswers();
                    }
                }
            });
            b.setLayoutParams(l_t);
            vl.addView(b);
        }
        LinearLayout showResultLayout = new LinearLayout(MCTestDoActivity.this);
        showResultLayout.setBackgroundColor(Color.WHITE);
        showResultLayout.setVisibility(View.GONE);
        showResultLayout.setMinimumHeight(280);
        showResultLayout.setOrientation(LinearLayout.VERTICAL);
        showResultLayout.setLayoutParams(l_t);
        showResultLayout.setBackgroundColor(Color.parseColor("#F6F6F6"));

        // The panel id is the page's hashCode plus its position; showAnswerResults recomputes the
        // same sum from the stored page to find it, so both formulas must change together.
        showResultLayout.setId(vl.hashCode() + position);//此处用于判定Textview ID
        LinearLayout.LayoutParams resultLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        resultLayoutparams.bottomMargin = 40;
        showResultLayout.setLayoutParams(resultLayoutparams);


        LinearLayout.LayoutParams stateparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stateparams.setMargins(30, 25, 30, 15);

        TextView answerState = new TextView(MCTestDoActivity.this);
        answerState.setTextSize(15);
        Drawable ddd = MCTestDoActivity.this.getResources().getDrawable(R.drawable.test_key_r);
        ddd.setBounds(10, 10, 10, 10);
        answerState.setCompoundDrawables(ddd, null, null, null);
        answerState.setCompoundDrawablePadding(DisplayUtil.dipToPx(MCTestDoActivity.this, 9));
        answerState.setLayoutParams(stateparams);
        // Same scheme with the hashCode of "tv_ans" added, giving the answer-state text a separate
        // id on the same page.
        answerState.setId(vl.hashCode() + position + ("tv_ans").hashCode());
        showResultLayout.addView(answerState);

        LinearLayout.LayoutParams sepparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View sep = new View(MCTestDoActivity.this);

        sepparams.setMargins(85, 15, 30, 15);
        sep.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
        sep.setLayoutParams(sepparams);
        showResultLayout.addView(sep);

        stateparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stateparams.setMargins(30, 15, 30, 5);
        TextView answerStateTitle = new TextView(MCTestDoActivity.this);
        answerStateTitle.setTextColor(themeColor);
        Drawable ddd2 = MCTestDoActivity.this.getResources().getDrawable(R.drawable.test_key_l);
        ddd2.setBounds(0, 0, 32, 32);
        answerStateTitle.setCompoundDrawables(ddd2, null, null, null);
        answerStateTitle.setCompoundDrawablePadding(DisplayUtil.dipToPx(MCTestDoActivity.this, 9));
        answerStateTitle.setText("答案解析:");
        answerStateTitle.setTextSize(15);
        answerStateTitle.setLayoutParams(stateparams);
        showResultLayout.addView(answerStateTitle);

        stateparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        stateparams.setMargins(80, 5, 10, 5);
        TextView answerAnalyze = new TextView(MCTestDoActivity.this);
        answerAnalyze.setTextSize(15);
        answerAnalyze.setTextColor(Color.parseColor("#666666"));
        answerAnalyze.setLayoutParams(stateparams);
        // Same scheme with the hashCode of "tv_par" added for the analysis text.
        answerAnalyze.setId(vl.hashCode() + position + ("tv_par").hashCode());
        showResultLayout.addView(answerAnalyze);

        vl.addView(showResultLayout);

        // In review mode the panel is filled from the question itself, with a result of 1 counted
        // as correct and anything else as wrong with the right answer shown.
        if (this.isComplete) {
            showResultLayout.setVisibility(View.VISIBLE);
            if (question.result == 1) {
                answerState.setTextColor(themeColor);
                answerState.setText("恭喜你,答对了!");
                answerState.setCompoundDrawablesWithIntrinsicBounds(MCTestDoActivity.this.getResources().getDrawable(R.drawable.test_key_g), null, null, null);
            } else {
                answerState.setText("很遗憾,答错了!标准答案 : " + question.rightAnswer);
                answerState.setTextColor(Color.parseColor("#D94D4D"));
                answerState.setCompoundDrawablesWithIntrinsicBounds(MCTestDoActivity.this.getResources().getDrawable(R.drawable.test_key_r), null, null, null);
            }
            // An empty or null analysis falls back to a fixed placeholder text.
            if (question.analysis != null && !question.analysis.equals("")) {
                answerAnalyze.setText(question.analysis);
            } else {
                answerAnalyze.setText("暂无答案解析");
            }
        }

        // Each option becomes a clickable group holding a round or square marker with the label,
        // the option text, and a thin separator line.
        for (int i = 0; i < question.options.size(); i++) {
            final AnsOption option = question.options.get(i);

            final LinearLayout group = new LinearLayout(MCTestDoActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            group.setOrientation(LinearLayout.VERTICAL);
            ll.addView(group);

            l_t = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout ll_opt = new LinearLayout(MCTestDoActivity.this);
            ll_opt.setLayoutParams(l_t);
            ll_opt.setMinimumHeight(115);
            ll_opt.setOrientation(LinearLayout.HORIZONTAL);
            ll_opt.setGravity(Gravity.CENTER_VERTICAL);
            group.addView(ll_opt);

            final TextView choiceView = new TextView(MCTestDoActivity.this);
            choiceView.setText(option.label);
            choiceView.setBackgroundResource(R.drawable.test_choice_w);
            choiceView.setTextColor(themeColor);
            choiceView.setGravity(Gravity.CENTER);
            // The tag is the option's hashCode; the single-choice click handler and resetAnswers
            // find this marker again by that same value.
            choiceView.setTag(question.options.get(i).hashCode());

            // Single-choice and true/false questions use round markers; multiple-choice questions
            // use square ones.
            if (question.type.equalsIgnoreCase("danxuan") || question.type.equalsIgnoreCase("panduan")) {
                choiceView.setBackgroundResource(R.drawable.test_radio_w);

            } else if (question.type.equalsIgnoreCase("duoxuan")) {
                choiceView.setBackgroundResource(R.drawable.test_choice_w);
            }
            LinearLayout.LayoutParams vl_layout = new LinearLayout.LayoutParams(DensityUtil.dip2px(MCTestDoActivity.this, 20), DensityUtil.dip2px(MCTestDoActivity.this, 20));
            vl_layout.setMargins(25, 12, 12, 12);
            choiceView.setLayoutParams(vl_layout);
            ll_opt.addView(choiceView);
            final TextView textView = new TextView(MCTestDoActivity.this);
            textView.setPadding(0, 30, 0, 30);
            textView.setText(question.options.get(i).content);
            textView.setTextSize(15);
            textView.setTextColor(Color.parseColor("#717171"));
            ll_opt.addView(textView);
            LinearLayout.LayoutParams text_layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            text_layout.leftMargin = 7;
            text_layout.rightMargin = 39 + choiceView.getMeasuredWidth();
            textView.setLayoutParams(text_layout);

            LinearLayout.LayoutParams seplayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            seplayout.setMargins(39 + choiceView.getMeasuredWidth(), 0, 39 + choiceView.getMeasuredWidth(), 0);
            View italicLine = new View(MCTestDoActivity.this);
            italicLine.setBackgroundColor(Color.parseColor("#ffd0d6d9"));
            group.addView(italicLine);
            italicLine.setLayoutParams(seplayout);

            // Taps are wired only in answer mode; in review mode the markers are drawn from the
            // stored user answer instead.
            if (this.isComplete == false) {
                // 可以点击
                group.setOnClickListener(new ItemClickListener(i) {
                    @Override
                    public void onClick(View v) {
                        if (showingResult == false) {
                            // For single-choice and true/false questions each option index is
                            // compared with getPosition(): the tapped one toggles, every other one
                            // is cleared, so at most one stays selected and tapping the selected
                            // one again leaves none.
                            if (question.type.equalsIgnoreCase("danxuan") || question.type.equalsIgnoreCase("panduan")) {
                                for (int i = 0; i < question.options.size(); i++) {
                                    this.getPosition();
                                    if (this.getPosition() == i) {
                                        if (option.selected == true) {
                                            option.selected = false;
                                            choiceView.setTextColor(themeColor);
                                            choiceView.setBackgroundResource(R.drawable.test_radio_w);
                                        } else {
                                            option.selected = true;
                                            choiceView.setTextColor(Color.parseColor("#ffffff"));
                                            choiceView.setBackgroundResource(R.drawable.test_radio_g);
                                        }
                                    } else {
                                        // Other options' markers are found by their tag within
                                        // this page.
                                        TextView tempOption = (TextView) vl.findViewWithTag(question.options.get(i).hashCode());
                                        tempOption.setTextColor(themeColor);
                                        tempOption.setBackgroundResource(R.drawable.test_radio_w);
                                        question.options.get(i).selected = false;
                                    }
                                }
                            } else if (question.type.equalsIgnoreCase("duoxuan")) {
                                // Multiple-choice options toggle independently; several may stay
                                // selected.
                                if (option.selected == true) {
                                    option.selected = false;
                                    choiceView.setTextColor(themeColor);
                                    choiceView.setBackgroundResource(R.drawable.test_choice_w);
                                } else {
                                    option.selected = true;
                                    choiceView.setTextColor(Color.parseColor("#ffffff"));
                                    choiceView.setBackgroundResource(R.drawable.test_choice_g);
                                }
                            }
                        }
                    }
                });
            } else {

                // An option is drawn as chosen when its label occurs in the user answer string, so
                // an answer of "AC" fills the markers labelled A and C.
                String _ans = question.getUserAnswer();
                if (!TextUtils.isEmpty(_ans) && _ans.contains(option.label)) {
                    choiceView.setTextColor(Color.parseColor("#FFFFFF"));
                    if (question.type.equalsIgnoreCase("danxuan") || question.type.equalsIgnoreCase("panduan")) {
                        choiceView.setBackgroundResource(R.drawable.test_radio_g);
                    } else if (question.type.equalsIgnoreCase("duoxuan")) {
                        choiceView.setBackgroundResource(R.drawable.test_choice_g);
                    }
                }
            }

        }

        return vl;
    }

    private void showExitConfirm(boolean islive) {
        // 显示退出提示
        String msg = islive ? "你还有题目未做,是否退出?" : "当前自测还未提交，是否退出?";
        this.exitDialog = dialogBuilder.createConfirmDialog(this, msg);

        // The dialog is created first, and the non-cancelable flag and the confirm action that
        // closes this screen are attached 200 ms later on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                exitDialog.setCancelable(false);
                exitDialog.setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MCTestDoActivity.this.finish();
                    }
                });
            }
        }, 200);

    }

    private void showSubmitConfirm() {
        // 显示提交提示
        this.submitDialog = dialogBuilder.createConfirmDialog(this, "还有题未做,是否提交?");
        this.submitDialog.setCancelable(false);
        // The confirm action is attached after a 200 ms delay; confirming shows the waiting
        // dialog, sends the answers and dismisses this prompt.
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


    /**
     * 强制提交
     */
    private void forceSubmit() {
        // Called from the countdown's finish callback, with the same steps as an unprompted
        // submit.
        this.showSubmittingDialog();
        this.submitAnswers();
    }

    /**
     * 正在提交的对话框
     */
    private void showSubmittingDialog() {

        // The created dialog is kept so the submit callback can dismiss it.
        waitDialog = dialogBuilder.createLoadingDialog(this, "亲,你的试卷正在提交中,\n请耐心等待一下下~", 0);
    }

    /**
     * 关闭正在提交的对话框
     */
    private void dismissWaitDialog() {
        // Dismisses only when a dialog exists and is visible, so calling this without a pending
        // submit does nothing.
        if (waitDialog != null && waitDialog.isVisible()) {
            waitDialog.dismiss();
        }
    }

    private boolean hasUnanswered() {
        // Stops at the first question whose options have no selection; an unanswered question with
        // zero options is never flagged because the inner check needs a last option.
        ArrayList<MCTestQuesModel> mc = (ArrayList<MCTestQuesModel>) this.adapter.getQuestions();
        boolean hasEmpty = false;
        for (int i = 0; i < mc.size() && !hasEmpty; i++) {
            ArrayList<AnsOption> opt = mc.get(i).options;
            boolean hasChoice = false;
            for (int j = 0; j < opt.size(); j++) {
                if (opt.get(j).selected) {
                    hasChoice = true;
                }
                // The verdict is taken at the last option: for three options none selected, j
                // reaches 2 with hasChoice false, so that question's index is recorded and the
                // outer loop ends.
                if (j == (opt.size() - 1) && hasChoice == false) {
                    unansweredIndex = i;
                    hasEmpty = true;
                }
            }
        }
        return hasEmpty;
    }

    /**
     * 提交答案
     */
    private void submitAnswers() {
        // Builds "id:code:labels" per question joined by "|", labels in option order; e.g.
        // question 7 (code 1) with B selected and unanswered question 8 (code 2) give
        // "7:1:B|8:2:".
        ArrayList<MCTestQuesModel> mc = (ArrayList<MCTestQuesModel>) this.adapter.getQuestions();
        StringBuilder result_str = new StringBuilder();
        for (MCTestQuesModel temp : mc) {
            ArrayList<AnsOption> opt = temp.options;
            String temp_id = "";
            for (int j = 0; j < opt.size(); j++) {
                if (opt.get(j).selected) {
                    temp_id = temp_id + opt.get(j).label;
                }
            }
            // 将每道题选的情况累加
            result_str.append(temp.id + ":");
            result_str.append(temp.code + ":");
            result_str.append(temp_id + "|");
        }
        // Removes the trailing separator; an empty list leaves an empty string.
        if (result_str.length() > 0) {
            result_str.deleteCharAt(result_str.length() - 1);
        }

        this.submitToServer(result_str.toString());
    }

    /**
     * 提交答案到服务器
     *
     * @param answers 答案
     */
    private void submitToServer(final String answers) {
        Logger.debug("MCTestDoActivity", answers);

        // Sends the test id and the answer string through the service kept from fetchQuestions;
        // the callback decides between an error toast and the result screen.
        testService.submitTestResult(testModel.getId(), answers, 0, new AnalyzeCallback() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult result, List list) {
                dismissWaitDialog();
                // A network failure or an empty result list leaves the screen as it is, with the
                // timer still running.
                if (result.getResultCode() == MCCommonResult.MCResultCode.MC_RESULT_CODE_NETWORK_FAILURE) {
                    ToastUtil.show(MCTestDoActivity.this, "网络连接失败！");
                } else if (list != null && list.size() == 0) {
                    ToastUtil.show(MCTestDoActivity.this, "获取数据失败！");
                } else {
                    // A timer exists only when the time limit is positive, because remainingMillis
                    // starts from that limit, so the cancel is guarded the same way.
                    if (MCTestDoActivity.this.testModel.getTimeLimit() > 0) {
                        countdownTimer.cancel();
                    }
                    testModel.setAnswers(answers);
                    // Stored for showAnswerResults, which runs only if the result screen returns
                    // code 202.
                    results = list;
                    // 显示结果页面
                    Intent intent = new Intent(MCTestDoActivity.this, MCTestResultActivity.class);
                    intent.putExtra("MCTestModel", testModel);
                    intent.putExtra("MCAdditionalData", (MCTestAdditionalData) result.getAddtionalData());
                    // Request code 0; the result code returned later is handled in
                    // onActivityResult.
                    startActivityForResult(intent, 0);
                }
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 passes the returned data to this screen's caller with the test id added, then
        // closes.
        if (resultCode == 200) {
            // 关闭自测
            if (data != null) {
                data.putExtra("id", this.testModel.getId());
            }
            this.setResult(200, data);
            finish();
        } else if (resultCode == 202) {
            // Code 202 switches to result view; the score is kept so the back control can return
            // it.
            this.showingResult = true;
            this.showAnswerResults();
            if (data != null) {
                this.score = data.getExtras().getString("scoreFromResult", "0");
            }
        } else if (resultCode == 205) {
            // Code 205 restores the full time limit, restarts the existing timer when a limit
            // applies, and clears all selections for a new attempt.
            this.remainingMillis = this.testModel.getTimeLimit();
            if (remainingMillis > 0) {
                this.timeText.setText("倒计时: " + TimeUtils.formatTime(remainingMillis));
                this.countdownTimer.start();
            }
            this.resetAnswers();
        }
    }

    private void resetAnswers() {

        ArrayList<MCTestQuesModel> mc = (ArrayList<MCTestQuesModel>) this.adapter.getQuestions();
        for (int i = 0; i < mc.size(); i++) {

            for (int j = 0; j < mc.get(i).options.size(); j++) {
                mc.get(i).options.get(j).selected = false;
                // Finds the marker by the option hashCode tag set in createQuestionView, inside
                // the page with the same index.
                TextView newCV = (TextView) questionViews.get(i).findViewWithTag(mc.get(i).options.get(j).hashCode());
                if (mc.get(i).type.equalsIgnoreCase("danxuan") || mc.get(i).type.equalsIgnoreCase("panduan")) {
                    newCV.setBackgroundResource(R.drawable.test_radio_w);
                } else if (mc.get(i).type.equalsIgnoreCase("duoxuan")) {
                    newCV.setBackgroundResource(R.drawable.test_choice_w);
                }
                newCV.setTextColor(themeColor);
            }
        }
        this.viewPager.setCurrentItem(0, false);
    }

    /**
     * 显示答题结果
     */
    private void showAnswerResults() {
        // Hides the bottom bar and the submit button, opens each page's result panel and fills it
        // from the submit response, then returns to the first page.
        this.bottomLayout.setVisibility(View.GONE);
        ArrayList<MCTestQuesModel> mc = (ArrayList<MCTestQuesModel>) this.adapter.getQuestions();
        for (int i = 0; i < mc.size(); i++) {
            View tempView = this.questionViews.get(i);
            // Only the last page carries the submit button.
            if ((i + 1) == mc.size()) {
                Button saveBut = (Button) tempView.findViewById(R.id.bt_save);
                saveBut.setVisibility(View.GONE);
            }
            // The id is recomputed from the stored page's hashCode and index, matching the ids set
            // when the page was built.
            TextView answerStateTv = (TextView) tempView.findViewById(tempView.hashCode() + i + ("tv_ans").hashCode());//此处用于判定Textview ID
            Log.d("get-id", "code:" + tempView.hashCode() + i + ("tv_ans").hashCode());

            tempView.findViewById(tempView.hashCode() + i).setVisibility(View.VISIBLE);
            TextView answerAnalyze = (TextView) tempView.findViewById(tempView.hashCode() + i + ("tv_par").hashCode());
            // Response entries are numbered from 1, so the zero-based page index is shifted; a
            // page with no matching entry keeps its panel visible but unfilled.
            MCTestResultModel _ls = this.findResultByIndex(i + 1);
            if (_ls != null) {
                if (_ls.getResult() == 1) {
                    answerStateTv.setTextColor(themeColor);
                    answerStateTv.setText("恭喜你,答对了!");
                    answerStateTv.setCompoundDrawablesWithIntrinsicBounds(MCTestDoActivity.this.getResources().getDrawable(R.drawable.test_key_g), null, null, null);
                } else {
                    answerStateTv.setText("很遗憾,答错了!标准答案 : " + _ls.getRightAnswer());
                    answerStateTv.setTextColor(Color.parseColor("#D94D4D"));
                    answerStateTv.setCompoundDrawablesWithIntrinsicBounds(MCTestDoActivity.this.getResources().getDrawable(R.drawable.test_key_r), null, null, null);
                }
                if (_ls.getAnalysis() != null && !_ls.getAnalysis().equals("")) {
                    answerAnalyze.setText(_ls.getAnalysis());
                } else {
                    answerAnalyze.setText("暂无答案解析");
                }
            }

        }
        this.viewPager.setCurrentItem(0, false);
    }

    private MCTestResultModel findResultByIndex(int index) {
        // Linear search for the first entry whose index equals the argument; returns null when
        // results is null or nothing matches.
        MCTestResultModel _result = null;
        if (this.results != null) {
            for (int i = 0; i < this.results.size(); i++) {
                MCTestResultModel _t = (MCTestResultModel) this.results.get(i);
                if (_t.getIndex() == index) {
                    _result = _t;
                    break;
                }
            }
        }
        return _result;
    }

    /**
     * 题目adapter
     */

    private class QuestionPagerAdapter extends PagerAdapter {
        /**
         * Pages come from the prebuilt questionViews; the stored list is only the question data
         * that the activity's methods read and change.
         */
        List questions;

        public QuestionPagerAdapter(List questions) {
            this.questions = questions;
        }

        public List getQuestions() {
            return this.questions;
        }

        @Override
        public int getCount() {
            // The page count follows the prebuilt views, not the list given to the constructor.
            return questionViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so identity comparison matches it.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reuses the prebuilt view for the position rather than creating a new one, which
            // keeps its selection drawing intact.
            container.addView(questionViews.get(position));
            return questionViews.get(position);
        }
    }
}

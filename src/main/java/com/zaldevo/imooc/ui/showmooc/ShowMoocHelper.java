/*
 * Static helpers shared by the course-viewing screens: a modal loading dialog, requests that fetch
 * notices, forums, exams, self-tests or homework and then open the matching screen or show a
 * toast, and study-time recording for playback. Each id started with startStudyTimer gets a
 * PlaybackTimer in timerTasks. Its TimerTask periodically measures the seconds since its start
 * time, adds them to the locally stored total, uploads the sum through LearningRecordService and
 * writes the result back through ScormScoDbUtil. stopStudyTimer runs that task once more to flush
 * the last interval, then cancels it. All state is static and shared across callers: the timer
 * map, the last measured seconds, the last upload outcome and the single dialog.
 */
package com.zaldevo.imooc.ui.showmooc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zaldevo.base.dialog.DialogFactory;
import com.zaldevo.base.log.Logger;
import com.zaldevo.base.utils.DateUtils;
import com.zaldevo.base.model.MCCommonResult;
import com.zaldevo.imooc.logic.db.scorm.ScormScoDbUtil;
import com.zaldevo.imooc.logic.config.ConfigStore;
import com.zaldevo.imooc.logic.constants.AppConstants;
import com.zaldevo.imooc.logic.model.MCCourseModel;
import com.zaldevo.imooc.logic.model.MCExamModel;
import com.zaldevo.imooc.logic.model.MCForumModel;
import com.zaldevo.imooc.logic.model.MCHomeworkModel;
import com.zaldevo.imooc.logic.model.MCNotice;
import com.zaldevo.imooc.logic.model.MCScormScoModel;
import com.zaldevo.imooc.logic.model.MCSectionModel;
import com.zaldevo.imooc.logic.model.MCServiceResult;
import com.zaldevo.imooc.logic.model.MCTestModel;
import com.zaldevo.imooc.logic.model.PlaybackTimer;
import com.zaldevo.imooc.logic.model.StudyRecordResultModel;
import com.zaldevo.imooc.logic.service.AnalyzeCallback;
import com.zaldevo.imooc.logic.service.CourseDataService;
import com.zaldevo.imooc.logic.service.DefaultForumLoader;
import com.zaldevo.imooc.logic.service.ForumLoader;
import com.zaldevo.imooc.logic.service.LearningRecordService;
import com.zaldevo.imooc.logic.utils.TimeUtils;
import com.zaldevo.imooc.ui.exam.MCExamDescActivity;
import com.zaldevo.imooc.ui.homework.HomeworkHelper;
import com.zaldevo.imooc.ui.selftesting.MCTestDescActivity;
import com.zaldevo.imooc.ui.selftesting.MCTestResultActivity;
import com.zaldevo.imooc.ui.themeforum.ThemeForumInfoActivity;
import com.zaldevo.uikit.dialog.ConfirmDialog;
import com.zaldevo.uikit.toast.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这里放置所有的Show Mooc 通用的功能
 */
public class ShowMoocHelper {
    protected static final String TAG = "ShowMoocCommon";

    /**
     * The seconds string most recently measured by any record task; in this class it is only
     * logged.
     */
    public static String studyTime = "";
    /**
     * Reset to false when a timer starts, then set by each upload's result.
     */
    public static boolean studyRecordSaved = false;

    private static LearningRecordService scormService = new LearningRecordService();
    private static CourseDataService dataService = new CourseDataService();
    /**
     * Keyed by the resource id passed to startStudyTimer, so there is one PlaybackTimer per id;
     * entries are added on start and removed on stop.
     */
    private static Map<String,PlaybackTimer> timerTasks = new HashMap<String, PlaybackTimer>();
    private static DialogFactory dialogFactory = new DialogFactory();
    /**
     * Only one dialog reference is kept, so each showLoading replaces it and hideLoading dismisses
     * only the latest one.
     */
    private static ConfirmDialog progressDialog;

    public static Map<String, PlaybackTimer> getTimerTasks() {
        return timerTasks;
    }

    // 显示 loading
    public static void showLoading(Context context,String message){
        // The context must be an Activity. The dialog is made non-cancelable so it stays up until
        // the response arrives.
        progressDialog = dialogFactory.createLoadingDialog((Activity) context, message, 0);
        progressDialog.setCancelable(false);
    }
    public static void hideLoading(){
        if(progressDialog!=null){
            progressDialog.setCancelable(true);
            progressDialog.dismiss();
        }
    }

    // 加载课程数据
    public static void loadSectionData(MCSectionModel section,Context context){
        scormService.loadCourseItem(section.getCourseId(),
                section.getId(), new AnalyzeCallback() {
                    @Override
                    public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List data) {
                        if (serviceResult.getResultCode()== MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                        }
                    }}, context);
    }

    // 更新视频播放的Timer
    public static void updateTimer(String id,String courseId,Object player){
        // Only an existing timer that has a Timer is updated; an unknown id is silently ignored.
        PlaybackTimer playbackTimer = timerTasks.get(id);
        if(playbackTimer!=null && playbackTimer.getTimer()!=null){
            playbackTimer.setCid(courseId);
            playbackTimer.setPlayer(player);
        }
    }

    // 加载公告
    public static void loadNotices(String course, final View leftArrowView, final View listView,Context context){
        dataService.loadNotices(course,1,new AnalyzeCallback<MCNotice>() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List<MCNotice> data) {
                // On failure or an empty first page, the views keep their previous visibility.
                // listView must actually be a ListView for the cast below.
                if(MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS.equals(serviceResult.getResultCode())){
                    if(data.size()>0){
                        // The notices' titles are listed, and the list and its arrow shown.
                        List<String> titles = new ArrayList<String>();
                        for (MCNotice notice : data) {
                            titles.add(notice.getTitle());
                        }
                        ((ListView) listView).setAdapter(new ArrayAdapter<String>(listView.getContext(),
                                android.R.layout.simple_list_item_1, titles));
                        listView.setVisibility(View.VISIBLE);
                        leftArrowView.setVisibility(View.VISIBLE);
                    }
                }
            }
        },context);
    }

    // 打开主题讨论
    public static void openThemeForum(final MCCourseModel course, MCSectionModel section,final Activity activity){

        ForumLoader forumService = new DefaultForumLoader();
        showLoading(activity, "正在获取主题讨论...");
        final String sectionId = section.getId();
        // 请求主题讨论
        forumService.loadForums(course.getId(), 1, 100, new AnalyzeCallback<MCForumModel>() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List<MCForumModel> data) {
                hideLoading();
                if(data!=null && data.size()>0){
                    MCForumModel chapterForum = null;
                    for(MCForumModel forum:data){
                        if(sectionId.equals(forum.getNodeId())){
                            chapterForum = forum;
                            break;
                        }
                    }
                    if(chapterForum!=null){
                        Intent intent = new Intent(activity, ThemeForumInfoActivity.class);
                        intent.putExtra("courseId", course.getId());
                        intent.putExtra("ForumModel", chapterForum);
                        activity.startActivity(intent);
                    }else{
                        ToastUtil.show(activity, "没有找到指定的讨论");
                    }
                }else{
                    ToastUtil.show(activity, "没有获得到该课程相关的主题讨论");
                }
            }
        }, activity);
    }

    // 打开考试
    public static void openExam(final MCCourseModel course, final MCSectionModel section, final Activity activity){
        showLoading(activity, "正在获取考试...");
        dataService.loadExams(course.getId(), section.getId(), new AnalyzeCallback<MCExamModel>() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List<MCExamModel> data) {
                hideLoading();
                // Exactly one exam must come back; zero or several are both treated as a failure
                // and only show a toast.
                if (data != null && data.size() == 1) {
                    Intent intent = new Intent(activity, MCExamDescActivity.class);
                    intent.putExtra("MCExamModel", data.get(0));
                    intent.putExtra("batchCode", section.getBatchCode());
                    activity.startActivity(intent);
                } else {
                    ToastUtil.show(activity, "获取数据失败,请稍后重试!");
                }
            }
        }, activity);
    }

    // 打开自测
    public static void openSelfTest(final MCCourseModel course, MCSectionModel section, final Activity activity){
        showLoading(activity, "正在获取自测...");
        dataService.loadSelfTests(section.getId(), 0,
                new AnalyzeCallback<MCTestModel>() {
                    @Override
                    public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List<MCTestModel> data) {
                        hideLoading();
                        // Error code 1 with exactly one test counts as success; every other
                        // outcome, including codes of 2000 and above, shows the same failure
                        // toast.
                        if (serviceResult.getErrorcode() == 1 && data != null
                                && data.size() == 1) {
                            MCTestModel selfTest = data.get(0);
                            if (selfTest != null) {
                                // 是否超过过期时间
                                SimpleDateFormat sdf = new SimpleDateFormat(
                                        "yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date endTime = sdf.parse(selfTest.getEndTime());
                                    long expireTimeVal = endTime.getTime();
                                    long curTimeVal = System.currentTimeMillis();
                                    if (expireTimeVal < curTimeVal) {
                                        ToastUtil.show(activity,"题目已经过期!");
                                        return;
                                    }
                                    if (selfTest.isNotStarted()) {
                                        ToastUtil.show(activity,"题目尚未开始!");
                                        return;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // 是否完成
                                if (selfTest.getRemainCount() == 0) {
                                    Intent intent = new Intent(
                                            activity,MCTestResultActivity.class);
                                    intent.putExtra("MCTestModel", selfTest);
                                    intent.putExtra("isComplete", true);
                                    activity.startActivityForResult(intent, 0);
                                } else {
                                    Intent intent = new Intent(activity,MCTestDescActivity.class);
                                    selfTest.setCourseId(course.getId());
                                    intent.putExtra("MCTestModel",selfTest);
                                    activity.startActivity(intent);
                                }
                            }
                        } else if (serviceResult.getErrorcode() >= 2000) {
                            ToastUtil.show(activity,"获取数据失败,请稍后重试!");
                        } else {
                            ToastUtil.show(activity,"获取数据失败,请稍后重试!");
                        }
                    }
                }, activity);
    }

    // 打开作业
    public static void openHomework(final MCCourseModel course, MCSectionModel section, final Activity activity){
        showLoading(activity, "正在获取作业...");
        // The homework configuration is read before the request is sent and captured for the
        // callback.
        final String configValue = ConfigStore.getValue(
                AppConstants.HOMEWORK_CONFIG, activity).toString();
        dataService.loadHomeworks(section.getId(), 0,
                new AnalyzeCallback<MCHomeworkModel>() {
                    @Override
                    public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List<MCHomeworkModel> data) {
                        hideLoading();
                        if(data!=null && data.size()>0){
                        	// The whole list is handed to HomeworkHelper, but only the first
                        	// homework is opened.
                        	HomeworkHelper.initHomeworkData(dataService, course.getId(), configValue, data, activity);
                        	HomeworkHelper.openHomework(data.get(0), activity);
                        }else{
                            ToastUtil.show(activity, "该作业不存在");
                        }
                    }
                }, activity);
    }

    // 保存学习记录
    public static void saveScormStudyTime(final MCScormScoModel scoModel,final Context context){
        // The local row for this id decides two things: how much unsent time to add, and whether
        // the row is later inserted or updated.
        final List<MCScormScoModel> existing = ScormScoDbUtil.querySelected("id=?", new String[]{scoModel.getId()}, context);
        int uploadTime = 0;
        if(existing!=null && existing.size()>0){
            // A stored value that is null or the text "null" counts as 0. For example, stored "30"
            // plus a new "60" gives an upload of 90. A non-numeric value makes parsing throw.
            int existStudyTime = ((existing.get(0)).getStudy_time()!=null && !"null".equals((existing.get(0)).getStudy_time()))?Integer.valueOf((existing.get(0)).getStudy_time()):0;
            uploadTime = existStudyTime + Integer.parseInt(scoModel.getStudy_time());
        }else{
            uploadTime = Integer.parseInt(scoModel.getStudy_time());
        }
        Logger.log("this.studyTime", ShowMoocHelper.studyTime);
        // The model's study time is overwritten with this sum before it is uploaded.
        scoModel.setStudy_time(""+uploadTime);
        scormService.uploadScormRecord(scoModel, new AnalyzeCallback() {
            @Override
            public void OnAnalyzeBackBlock(MCServiceResult serviceResult, List data) {
                // On success the pending study time is reset to "0", and the total is taken from
                // the server's scorm time. On failure the sum stays in the model and is stored, so
                // the next call adds to it: 90 kept plus 60 new uploads 150.
                if (serviceResult.getResultCode()== MCCommonResult.MCResultCode.MC_RESULT_CODE_SUCCESS) {
                    studyRecordSaved = true;
                    scoModel.setStudy_time("0");
                    if(data!=null && data.size()>0){
                        StudyRecordResultModel resultModel = (StudyRecordResultModel)data.get(0);
                        scoModel.setTotal_study_time(resultModel.getScormTime());
                    }
                    // The row is inserted or updated based on the query made before the upload,
                    // whatever the upload's result.
                    if(existing==null || existing.size()==0){
                        saveStudyRecord(scoModel,true, context);
                    }else{
                        saveStudyRecord(scoModel,false, context);
                    }
                }else{
                    studyRecordSaved = false;
                    if(existing==null || existing.size()==0){
                        saveStudyRecord(scoModel,true, context);
                    }else{
                        saveStudyRecord(scoModel,false, context);
                    }
                }
            }
        },context);
    }

    // 保存学习记录
    public static void saveStudyRecord(MCScormScoModel scoModel,boolean isNew,Context context){
        // A new row stores the whole model. An update always writes record_time and a fresh
        // update_time, but writes the other columns only when they are non-null.
        if(isNew){
            ScormScoDbUtil.insertSco(scoModel,context);
        }else{
            Map<String,String> values = new HashMap<String, String>();
            values.put("record_time", scoModel.getRecordTime());
            if(scoModel.getTitle()!=null){
                values.put("title",scoModel.getTitle());
            }
            if(scoModel.getTotal_time()!=null){
                values.put("total_time",scoModel.getTotal_time());
            }
            if(scoModel.getStudy_time()!=null){
                values.put("study_time", scoModel.getStudy_time());
            }
            if(scoModel.getTotal_study_time()!=null){
                values.put("total_study_time", scoModel.getTotal_study_time());
            }
            values.put("update_time", DateUtils.format(DateUtils.DATE_TIME_PATTERN));
            ScormScoDbUtil.updateById(values ,scoModel.getId(), context);
        }
    }

    /**
     * 创建task
     */
    public static TimerTask createRecordTask(final PlaybackTimer playbackTimer, final String id, final String courseName, final String type, final long period, final Context context){
        return new TimerTask() {
            @Override
            public void run() {
                // For "qiniu" the duration is fixed at 300000 ms instead of the player's duration.
                long duration = "qiniu".equals(type)?300000:playbackTimer.getDuration();
                // Nothing is recorded without a course id or a positive duration, and the start
                // time is left as it was.
                if(TextUtils.isEmpty(playbackTimer.getCid()) || duration<=0){
                    Logger.log(TAG, "保存学习记录的时候发现参数不正确！"+id+" -> "+playbackTimer.getCid()+" - "+duration);
                    return;
                }else{
                    Logger.log(TAG, "保存学习记录的时候发现参数不正确！getStartTime -> "+playbackTimer.getStartTime()+" -getStopTime "+playbackTimer.getStopTime());
                }
                // The interval between the timer's start and stop times, in seconds as a string,
                // becomes this record's study time.
                final String seconds = TimeUtils.getSecondsBetween(playbackTimer.getStartTime(),playbackTimer.getStopTime());
                studyTime = seconds;
                // Implausible intervals are dropped. With a period of 60000 ms, only values from 1
                // to 70 seconds are kept.
                if(Long.valueOf(seconds)<=0 || Long.valueOf(seconds)>period/1000+10){
                    return;
                }
                MCScormScoModel updateScormEntity = new MCScormScoModel();
                updateScormEntity.setId(id);
                updateScormEntity.setStudy_time(seconds);
                updateScormEntity.setTotal_time(TimeUtils.toSeconds(duration));
                updateScormEntity.setRecordTime(String.valueOf(playbackTimer.getRecordTime()));
                // The "qiniu" type is stored as "video"; any other type is stored as given.
                if("qiniu".equals(type)){
                    updateScormEntity.setType("video");
                }else{
                    updateScormEntity.setType(type);
                }
                updateScormEntity.setCid(playbackTimer.getCid());
                updateScormEntity.setTitle(courseName);
                ShowMoocHelper.saveScormStudyTime(updateScormEntity,context);
                // 归零：
                playbackTimer.setStartTime(System.currentTimeMillis());
                Logger.log(TAG, "更新学习记录："+seconds+" of "+(duration/1000));
            }
        };
    }

    /**
     * 开始计时器
     */
    public static void startStudyTimer(String id, final String courseName, final String type, final Context context){
        // Starting an id resets the shared saved flag even when a timer for that id already
        // exists.
        PlaybackTimer playbackTimer = timerTasks.get(id);
        studyRecordSaved = false;
        if(playbackTimer==null){
            // 没有timer task 创建一个
            Logger.log(TAG, "开始学习定时器！"+id);
            playbackTimer = new PlaybackTimer();
            Timer timer = new Timer();
            // The period is read once here and captured by the task for its plausibility check.
            TimerTask task = createRecordTask(playbackTimer,id,courseName,type,playbackTimer.getPeriod(),context);
            playbackTimer.setTimer(timer);
            playbackTimer.setTask(task);
            playbackTimer.setStartTime(System.currentTimeMillis());
            // The first run comes one period after the start, then repeats every period.
            timer.schedule(task, playbackTimer.getPeriod(), playbackTimer.getPeriod());
            timerTasks.put(id, playbackTimer);
        }else{
            // task重开：
            try{
                if(playbackTimer.getTimer()!=null){
                    // A cancelled java.util.Timer cannot schedule again, so a restart cancels the
                    // old one and uses a new Timer with a new task. The start time is not reset on
                    // this path.
                    playbackTimer.getTimer().cancel();
                }
                playbackTimer.setTimer(new Timer());
                playbackTimer.setTask(createRecordTask(playbackTimer,id,courseName,type,playbackTimer.getPeriod(),context));
                playbackTimer.getTimer().schedule(playbackTimer.getTask(), playbackTimer.getPeriod(), playbackTimer.getPeriod());
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * 停止计时器
     */
    public static void stopStudyTimer(String id){
        // Removing the entry first means a later start for this id creates a fresh PlaybackTimer.
        PlaybackTimer playbackTimer = timerTasks.remove(id);
        if (playbackTimer != null && playbackTimer.getTimer()!=null) {
            // The task runs once synchronously on the caller's thread to save the last interval,
            // and then the Timer is cancelled.
            playbackTimer.getTask().run();
            playbackTimer.getTimer().cancel();
        }
    }
}

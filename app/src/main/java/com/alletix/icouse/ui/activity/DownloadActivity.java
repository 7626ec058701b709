/*
 * Builds one scrolling list of cached downloads: rows for entries still downloading, then a header
 * and one title row per course with finished lessons, optionally followed by that course's
 * finished lessons. Every rebuild goes through addDownloadingNotify, which clears the container
 * and then calls addCompleteListView, so the two sections always appear in that order. Rebuilds
 * are triggered by the cache database's end-of-cache callback and by EventBus events. The set of
 * expanded courses lives in showCourse and survives rebuilds for the life of the activity. Event
 * registration and the cache listener are set up in initView and dropped in onDestroy.
 */
package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alletix.db.CacheDbCenter;
import com.alletix.db.DbString;
import com.alletix.download.bean.CacheDbBean;
import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.IcString;
import com.alletix.icouse.R;
import com.alletix.icouse.bean.NotifyDownloadActivityEvent;
import com.alletix.icouse.bean.RemoveViewEvent;
import com.alletix.icouse.bean.ShowLessonEvent;
import com.alletix.icouse.utils.LogUtils;
import com.alletix.icouse.widget.DownloadCompeteItem;
import com.alletix.icouse.widget.DownloadCourseTitleItem;
import com.alletix.icouse.widget.DownloadShowItem;
import com.alletix.icouse.widget.LineView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadActivity extends BaseActivity {

    private LinearLayout linearLayout;

    /**
     * Course id to title for courses with finished lessons. The LinkedHashMap keeps title rows in
     * the order courses are first met in the database list, and its keys collapse several lessons
     * of one course into a single row.
     */
    private Map<String, String> courseList = new LinkedHashMap<String, String>();

    /**
     * Ids of courses whose finished lessons are expanded under their title row; only key presence
     * is read, and ShowLessonEvent adds or removes entries.
     */
    private Map<String, String> showCourse = new HashMap<String, String>();

    private TextView setting_btn;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_download;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy; EventBus delivers events to the
        // onEventMainThread methods below on the UI thread.
        EventBus.getDefault().register(this);

        toolbar.setNavigationIcon(R.drawable.setting_back_button_selector);

        //获取布局
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);

        setting_btn = (TextView) findViewById(R.id.setting);

        this.getIntent().getStringExtra("userId");
        addDownloadingNotify();
        // The callback is posted to the UI thread because the rebuild touches views; onDestroy
        // clears this listener so it no longer reaches a finished activity.
        CacheDbCenter.getInstance(DownloadActivity.this).setOnCacheStateChanageListener(new CacheDbCenter.OnCacheStateChanageListener() {
            @Override
            public void onCacheEnd() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addDownloadingNotify();
                    }
                });
            }
        });

        setting_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DownloadActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void chanageBar() {

    }

    //获取头部内容
    public View getheadView() {
        // Inflated without a parent, so the header takes default layout parameters when addView
        // adds it to the container.
        return this.getLayoutInflater().inflate(R.layout.download_complete_head_item, null);
    }

    //加入正在下载的布局
    public void addDownloadingNotify() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //从数据库中查找正在下载的
        List<CacheDbBean> list = CacheDbCenter.getInstance(this).getCacheList();
        //清空布局
        linearLayout.removeAllViews();
        // Clearing first means each call fully replaces the list. Every entry not yet in the end
        // state gets a row followed by a divider, and the finished section is appended after them.
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getState() != DbString.CACHE_END) {
                    DownloadShowItem item = new DownloadShowItem(this, list.get(i));
                    item.setLayoutParams(params);
                    linearLayout.addView(item);
                    LineView lineView = new LineView(this);
                    linearLayout.addView(lineView);
                }
            }
        }
        // Must run after removeAllViews and the loop above, since it only appends.
        addCompleteListView();
    }

    //加入下载完成的布局
    public void addCompleteListView() {
        //清空课程列表
        courseList.clear();
        // The header is added even when nothing is finished; only its text changes below.
        View headView = getheadView();
        TextView cache_state = (TextView) headView.findViewById(R.id.cache_state);
        cache_state.setText("已完成缓存的课程");
        linearLayout.addView(headView);
        List<CacheDbBean> list = CacheDbCenter.getInstance(this).getCacheListForComplete(DbString.CACHE_END);
        //查找是否有缓存完成的课程
        if (null != list && list.size() != 0) {
            LogUtils.e("print", "下载完成的数量：" + list.size());
            //把所有课程id和标题加入列表
            for (int i = 0; i < list.size(); i++) {
                CacheDbBean bean = list.get(i);
                // Only the first lesson of each course looks up a title, which comes from the
                // courseTitle preferences keyed by course id and is null when never stored.
                // Example: finished lessons in courses A, A, B give courseList {A, B}.
                if (courseList.get(bean.getCourseId()) == null) {
                    SharedPreferences sp = this.getSharedPreferences("courseTitle", Activity.MODE_PRIVATE);
                    String title = sp.getString(bean.getCourseId(), null);
                    courseList.put(bean.getCourseId(), title);
                }
            }
            //根据课程列表加入布局
            if (null != courseList && courseList.size() > 0) {
                Iterator<Map.Entry<String, String>> it = courseList.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    LineView lineView = new LineView(this);
                    linearLayout.addView(lineView);
                    // Expanded courses get a title row built with false and their lessons directly
                    // beneath it; the rest get true and no lessons. With showCourse holding only
                    // B, the list continues: divider, A title, divider, B title, B's lessons.
                    if (showCourse.get(entry.getKey()) != null) {
                        DownloadCourseTitleItem item = new DownloadCourseTitleItem(this, entry.getValue(), entry.getKey(), false);
                        linearLayout.addView(item);
                        showLessonView(entry.getKey());
                    } else {
                        DownloadCourseTitleItem item = new DownloadCourseTitleItem(this, entry.getValue(), entry.getKey(), true);
                        linearLayout.addView(item);
                    }
                }
            }
        } else {//列表为空时
            cache_state.setText("还没有缓存完成的课程");
        }
        cache_state.setTextColor(IcString.themeColor);
    }


    /**
     * 显示已完成缓存布局item
     *
     * @param courseId
     */
    private void showLessonView(String courseId) {
        // Fetches the finished entries of one course and appends each as a row. Because
        // addCompleteListView calls this while walking the courses in order, the rows land right
        // after that course's title.
        List<CacheDbBean> lessonList = CacheDbCenter.getInstance(DownloadActivity.this).getCacheList1(courseId, DbString.CACHE_END);
        if (null != lessonList && lessonList.size() > 0) {
            for (int j = 0; j < lessonList.size(); j++) {
                DownloadCompeteItem itemView = new DownloadCompeteItem(DownloadActivity.this, lessonList.get(j), false);
                linearLayout.addView(itemView);
            }
        }
    }


    public void onEventMainThread(RemoveViewEvent event) {
        // Removes a single row in place without rebuilding the list.
        linearLayout.removeView(event.view);
    }

    public void onEventMainThread(NotifyDownloadActivityEvent event) {
        addDownloadingNotify();
    }

    public void onEventMainThread(ShowLessonEvent event) {
        // Toggles expansion of one course, then rebuilds the whole list so its lesson rows appear
        // or vanish under its title.
        if (event.isToShow()) {
            showCourse.put(event.getCourseId(), event.getCourseTitle());
        } else {
            showCourse.remove(event.getCourseId());
        }
        addDownloadingNotify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        CacheDbCenter.getInstance(this).setOnCacheStateChanageListener(null);
    }

    public void onEventMainThread(ToastEvent event) {
        Toast.makeText(this, event.getMsg(), Toast.LENGTH_SHORT).show();
    }
}

/*
 * Builds a swipeable guide from asset images, with a dot indicator that follows the selected page
 * and an enter button on the last page. Both exits, skip and go_main, open WebMainActivity, finish
 * this screen and store isFirst as false in the "user" preferences. Only go_main also stores the
 * app's version code there. ToastEvent messages are shown as short toasts.
 */
package com.alletix.icouse.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.alletix.download.bean.ToastEvent;
import com.alletix.icouse.R;
import com.alletix.icouse.adapter.GuideViewPagerAdapter;
import com.alletix.icouse.utils.CommonUtil;
import com.alletix.icouse.widget.SpotView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The first-launch guide, with pages loaded from the assets splash1.png to splash5.png.
 */
public class GuideActivity extends BaseActivity{

    private ViewPager viewPager;
    private SpotView spotView;
    private List<ImageView> guideViews;
    private Button goBtn;



    @Override
    public int getLayoutRes() {
        return R.layout.activity_guide;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        spotView = (SpotView) findViewById(R.id.spotView);
        goBtn = (Button) findViewById(R.id.go_main);
        guideViews=new ArrayList<>();
        // The loop runs i from 1 to 5. An asset that fails to open is skipped, so there can be
        // fewer than five pages.
        for (int i=1;i<6;i++){
            ImageView imageView = new ImageView(this);
            try {
                InputStream in =getResources().getAssets().open("splash"+i+".png");
                Bitmap bitmap= BitmapFactory.decodeStream(in);
                // The stream is closed only after decoding succeeds. If close throws, the page is
                // dropped even though its bitmap was decoded.
                in.close();
                imageView.setImageBitmap(bitmap);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                guideViews.add(imageView);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // With no pages at all, it goes straight to the main screen.
        if(guideViews.size()==0){
            // skip does not return from initView, so the adapter and listener below are still set
            // up while the activity finishes.
            skip();
        }

        GuideViewPagerAdapter adapter = new GuideViewPagerAdapter(guideViews);
        viewPager.setAdapter(adapter);
        // The dot count must match the page count, or the indicator and the pages fall out of
        // step.
        spotView.setCount(guideViews.size());
        spotView.setR(10);
        spotView.setD(40);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator index and the page position share the same zero-based range, from
                // 0 to guideViews.size() minus 1.
                spotView.setIndex(position);
                // The enter button shows only on the last page.
                if(position==guideViews.size()-1){
                    goBtn.setVisibility(View.VISIBLE);
                }else{
                    goBtn.setVisibility(View.GONE);

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void chanageBar() {
    }
    //立即跳过
    public void skip(){
        Intent intent = new Intent(GuideActivity.this, WebMainActivity.class);
        startActivity(intent);
        finish();
        // The flag is written after finish(), which only schedules the close, so this still runs.
        // commit writes synchronously before the method returns.
        SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("isFirst", false);
        edit.commit();
    }

    //跳转到主界面
    public void go_main(View v){
        Intent intent = new Intent(GuideActivity.this, WebMainActivity.class);
        startActivity(intent);
        finish();
        SharedPreferences sp = getSharedPreferences("user", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirst", false);
        // Unlike skip, this also records the current version code. Skipping therefore leaves any
        // stored versionCode as it was.
        editor.putInt("versionCode", CommonUtil.getVersionCode(this));
        editor.commit();
    }

    /**
     * The handler runs on the main thread, as its name requires, so the toast can be shown
     * directly.
     */
    public void onEventMainThread(ToastEvent event) {
        Toast.makeText(GuideActivity.this, event.getMsg(), Toast.LENGTH_SHORT).show();
    }
}

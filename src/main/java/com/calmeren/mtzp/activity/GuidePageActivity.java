/*
 * Shows a three-image swipe guide, then hands off to role selection. onCreate fills a BannerView
 * with the images and turns off auto-flip. A page listener keeps the dot indicator on the current
 * page and swaps the "go in" button for the "start" button on the last page. Either button logs
 * its own click and calls finishGuide. finishGuide records that the guide was shown, opens
 * ChooseRoleActivity and closes this screen.
 */
package com.calmeren.mtzp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.util.ImmersiveUtils;
import com.dianping.utils.PreferencesUtils;
import com.calmeren.mtzp.R;
import com.calmeren.mtzp.base.DoubleBackExitActivity;
import com.calmeren.mtzp.widgets.BannerView;
import com.calmeren.mtzp.widgets.NavigationDot;
import com.meituan.android.common.statistics.Statistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *
 * 引导页
 */
public class GuidePageActivity extends DoubleBackExitActivity {

    /**
     * Visible only while the last page is selected.
     */
    private TextView startButton ;

    /**
     * Visible on every page except the last; it ends the guide early.
     */
    private TextView goInButton;

    private NavigationDot navDot;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Immersive mode is applied to the window before super.onCreate and setContentView.
        ImmersiveUtils.setImmersive(getApplicationContext(), getWindow());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        BannerView bannerView = (BannerView) findViewById(R.id.id_banner_view);
        navDot = (NavigationDot)findViewById(R.id.id_naviDot);

        startButton = (TextView)findViewById(R.id.id_start);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("b_mtzp_7leo4fku_mc");
                finishGuide();
            }
        });

        // Images are added in display order: guide_1, guide_2, then guide_3.
        final List<ImageView> pages = new ArrayList<>();
        ImageView page3 = new ImageView(this);
        page3.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page3.setImageResource(R.drawable.guide_1);
        page3.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pages.add(page3);

        ImageView page2 = new ImageView(this);
        page2.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page2.setImageResource(R.drawable.guide_2);
        page2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pages.add(page2);

        ImageView page1 = new ImageView(this);
        page1.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page1.setImageResource(R.drawable.guide_3);
        page1.setScaleType(ImageView.ScaleType.FIT_CENTER);
        pages.add(page1);

        bannerView.setPages(pages, false);
        // With auto-flip off, pages change only when the user swipes.
        bannerView.setAutoFlip(false);
        bannerView.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The listener reads goInButton, which is assigned further down. It is only called
                // on later page changes, by which time onCreate has set it.
                navDot.setSelectedIndex(position);
                // With 3 pages, index 2 shows the start button. Indices 0 and 1 show "go in" and
                // hide start with GONE, while "go in" is hidden with INVISIBLE, so it keeps its
                // layout space.
                if(position==pages.size()-1){
                    goInButton.setVisibility(View.INVISIBLE);
                    startButton.setVisibility(View.VISIBLE);
                }else{
                    goInButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        goInButton = (TextView) findViewById(R.id.id_goin);
        goInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackClick("b_mtzp_84z4jtzm_mc");
                finishGuide();
            }
        });
    }

    @Override
    protected void onResume() {
        // The page view is logged before super.onResume.
        Statistics.getChannel("mtzp").writePageView("mtzp","c_mtzp_bgo4uno0",null);
        super.onResume();
    }

    /*
     结束图片引导页面
      */
    private void finishGuide(){
        // The marker is stored in preference file "MTZP_GUIDE" under key "KEY_MTZP_GUIDE_IS_SHOW"
        // before moving on.
        PreferencesUtils.putString(GuidePageActivity.this, "MTZP_GUIDE", "KEY_MTZP_GUIDE_IS_SHOW", "VALUE_MZTP_GUIDE_SHOWED");

        startActivity(new Intent(GuidePageActivity.this, ChooseRoleActivity.class));

        finish();
    }

    /**
     * Sends an empty parameter map, tagged with the guide page id, for the given click id.
     */
    private void trackClick(String bid){
        HashMap<String, Object> map = new HashMap<>();
        Statistics.getChannel("mtzp").writeModelClick("mtzp",bid,map,"c_mtzp_bgo4uno0");
    }
}

/*
 * Shows the first-run guide: one full-screen image page for each entry in GuideImage, with dot
 * indicators that follow the current page. On the last page the dots are hidden and the jump
 * button appears, which opens LoginActivity. The firstIn preference is set to true as soon as
 * setup runs, before the user has seen any page. All setup happens in Init, called from initUI.
 */
package com.android.pelvinor.view;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.xiantao.R;
import com.pelvinor.base.BaseActivity;
import com.pelvinor.util.PreferenceUtil;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {
    private ArrayList<View> views;
    private ViewPagerAdapter viewPagerAdapter;
    ViewPager viewpager;
    ZPagerDots dots;
    TextView jump;
    private int dotnum;
    /**
     * Adding or removing drawables here changes both the page count and the dot count, since both
     * come from this array's length.
     */
    private int[] GuideImage = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3,
    };

    boolean goShow = false;

    @Override
    protected int layoutId() {
        return com.android.xiantao.R.layout.act_guide;
    }

    @Override
    protected void initData() {

    }

    public void Init() {
        dotnum = GuideImage.length;// 引导图数量
        PreferenceUtil.putPreference(this, "firstIn", true);
        jump = (TextView) findViewById(R.id.jump);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        dots = (ZPagerDots) findViewById(R.id.dots);
        dots.setDotsNum(dotnum).initDots();
        views = new ArrayList<View>();
        viewPagerAdapter = new ViewPagerAdapter(views);
        dots.setDotsNormalIcon(R.drawable.guide_white_icon);
        dots.setDotsSelecteIcon(R.drawable.guide_black_icon);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                // The guide is not finished here, so going back from the login screen returns to
                // the last guide page.
                startActivity(intent);
            }
        });

        LinearLayout.LayoutParams ivlp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // 给ViewPager添加引导图
        for (int i = 0; i < dotnum; i++) {
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(ivlp);
            // setScaleType：是设定ImageView的拉伸方式。
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setImageResource(GuideImage[i]);
            views.add(iv);
        }

        viewpager.setAdapter(viewPagerAdapter);
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                dots.setCurrent(position);
                // With three images the last position is 2: swiping to it hides the dots and shows
                // jump, and swiping back to 1 reverses that.
                if (position == dotnum - 1) {
                    dots.setVisibility(View.GONE);
                    jump.setVisibility(View.VISIBLE);
                } else {
                    dots.setVisibility(View.VISIBLE);
                    jump.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                Log.e("positionOffset", String.valueOf(positionOffset));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewpager.setCurrentItem(0);
        // The dots are set directly so the first page is marked even if no page-selected callback
        // arrives for the initial item.
        dots.setCurrent(0);
    }

    @Override
    protected void userCall() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initUI() {
        Init();
    }

}

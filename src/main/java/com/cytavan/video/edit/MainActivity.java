/*
 * Main screen with three bottom tabs linked to a pager of three fragments for editing, casting and
 * settings, plus a banner ad unless ads are turned off. initData builds the tabs first and then
 * attaches the pager, so the hand-made tabs stay in place. Tabs and fragments are matched by
 * position.
 */
package com.cytavan.video.edit;

import android.graphics.Typeface;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.cytavan.video.edit.base.BaseFragment;
import com.cytavan.video.edit.common.AdManager;
import com.cytavan.video.edit.common.AppConfig;
import com.cytavan.video.edit.base.BaseActivity;
import com.cytavan.video.edit.fragment.SettingFragment;
import com.cytavan.video.edit.fragment.CytaVanFragment;
import com.cytavan.video.edit.fragment.VideoEditFragment;

import com.cytavan.video.edit.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {

    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.pager)
    QMUIViewPager viewPager;

    private Map<String, Integer> integerMap = new HashMap<>();

    /**
     * Order here must match the order of the tabs added in initTabs, because the tab segment
     * selects pages by index.
     */
    private ArrayList<BaseFragment> fragments;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initData() {
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Tabs must exist before initViewPager, because setupWithViewPager is called with false
        // and so keeps these tabs instead of building them from adapter titles.
        initTabs();
        initViewPager();
        initBannerAd();
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new VideoEditFragment());
        fragments.add(new CytaVanFragment());
        fragments.add(new SettingFragment());
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments));
        // With swiping off, pages change only when a tab is tapped.
        viewPager.setSwipeable(false);//禁用滑动
        tabSegment.setupWithViewPager(viewPager, false);
    }

    private void initTabs() {
        // One builder is reused for all three tabs, so the typeface, scale and text size set
        // before the first build carry over, while each tab sets its own drawables and text.
        QMUITabBuilder builder = tabSegment.tabBuilder();
        builder.setTypeface(null, Typeface.DEFAULT_BOLD);
        builder.setSelectedIconScale(1);
        // 14dp is converted to pixels and used as both the normal and the selected text size.
        builder.setTextSize(ActivityUtil.dpToPx(this, 14), ActivityUtil.dpToPx(this, 14));
        // Icon tinting is off so the separate normal and selected drawables show in their own
        // colors.
        builder.setDynamicChangeIconColor(false);


        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab1_sel));
        builder.setText("视频编辑");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab tab1 = builder.build(this);

        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab2_sel));
        builder.setText("视频投屏");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab tab2 = builder.build(this);


        builder.setNormalDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_nor));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, R.mipmap.tab3_sel));
        builder.setText("个人中心");
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);
        QMUITab tab3 = builder.build(this);


        // The order added here gives tab indexes 0, 1 and 2, which line up with the fragments
        // list.
        tabSegment.addTab(tab1);
        tabSegment.addTab(tab2);
        tabSegment.addTab(tab3);

        // Refreshes the segment so the tabs added above are drawn.
        tabSegment.notifyDataChanged();

    }

    private void initBannerAd() {
        // When ads are off the banner container is left empty.
        if (AppConfig.adFree) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        // The ad manager is bound to this activity before the banner is shown.
        adManager.bind(this);
        adManager.setDebug(false);
        showBanner(bannerView);
    }

    /**
     * Pager adapter over a fixed list; getItem returns the same fragment instances created in
     * initViewPager instead of creating new ones.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragments;

        public TabPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}

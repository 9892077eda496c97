/*
 * Keeps the action bar's selected tab and MainActivity.currentTab in step with the page the user
 * swipes to, and starts each network-backed page's load the first time that page is shown.
 */
package cn.dalrorix.spireader.ui;

import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

/**
 * 滑动到新的标签时执行的监听器
 */
class MainPagerChangeListener extends ViewPager.SimpleOnPageChangeListener {

    final MainActivity activity;
    final ActionBar actionBar;

    MainPagerChangeListener(MainActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the action bar's tab so it matches the page reached by swiping.
        actionBar.setSelectedNavigationItem(position);
        activity.currentTab = position;
        switch (position) {
            case 1:// 推荐列表
                // Each load runs only while its data is still empty or unloaded, so going back to
                // a loaded page sends nothing. Page 0, the shelf, has no case because
                // BookshelfFragment fills itself through its loader.
                if (activity.recommendVolume.isUnloaded()) {
                    activity.loadRecommend();
                }
                break;
            case 2:// 分类列表
                if (activity.categoryState.isEmpty()) {
                    activity.refreshCategories();
                }
                break;
            case 3:// 搜索列表
                if (activity.hotwords.isEmpty()) {
                    activity.loadHotwords();
                }
                break;
        }
    }
}

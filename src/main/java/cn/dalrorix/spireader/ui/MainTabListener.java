/*
 * When a tab is chosen, records its position in MainActivity.currentTab and moves the pager to
 * that page; unselect and reselect do nothing.
 */
package cn.dalrorix.spireader.ui;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * Tab标签页切换监听器
 */
class MainTabListener implements ActionBar.TabListener {

    final MainActivity activity;

    MainTabListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Stored first because the next line reads it.
        activity.currentTab = tab.getPosition();
        activity.pager.setCurrentItem(activity.currentTab);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}

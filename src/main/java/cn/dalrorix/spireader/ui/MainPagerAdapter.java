/*
 * Supplies the four main pages and their titles. Positions 0 to 3 are the shelf, recommendations,
 * categories and search, the same numbering MainPagerChangeListener switches on. Each page is a
 * new fragment, since FragmentPagerAdapter calls getItem only when no fragment exists yet for that
 * position.
 */
package cn.dalrorix.spireader.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dalrorix.spireader.R;

/**
 * 主Activity的分页界面适配器类
 */
public class MainPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    final MainActivity activity;

    public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 3 returns null; getCount keeps the pager inside that range.
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = BookshelfFragment.newInstance();
                break;
            case 1:
                fragment = RecommendFragment.newInstance();
                break;
            case 2:
                fragment = CategoryFragment.newInstance();
                break;
            case 3:
                fragment = SearchFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; raising it without adding cases would
        // hand the pager a null fragment.
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources; a position outside 0 to 3 gets null.
        String title = null;
        switch (position) {
            case 0:
                title = activity.getString(R.string.bookshelf_title);
                break;
            case 1:
                title = activity.getString(R.string.recommend_title);
                break;
            case 2:
                title = activity.getString(R.string.category_title);
                break;
            case 3:
                title = activity.getString(R.string.search_title);
                break;
        }
        return title;
    }
}

/*
 * Shows the category list, using the adapter that MainActivity owns, so the click listener and the
 * response handlers all update the same adapter. Taps either choose a category or open a book, and
 * scrolling to the end requests more books.
 */
package cn.dalrorix.spireader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dalrorix.spireader.R;

/**
 * 分类界面
 */
public class CategoryFragment extends BaseFragment {

    /** 分类数据列表 */
    ListView listView;

    public static CategoryFragment newInstance() {
        return new CategoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category, container, false);
        initListView(root);
        return root;
    }

    /**
     * 初始化分类数据列表
     * @param parent 父视图
     */
    void initListView(View parent) {
        listView = (ListView) parent.findViewById(R.id.category_listview);
        // The adapter is owned by the activity, so its data outlives this view.
        listView.setAdapter(activity.categoryAdapter);
        listView.setOnItemClickListener(new CategoryItemClickListener(this));
        // A new scroll listener is made for each view, so its tail and loading flags start false
        // every time the view is built.
        listView.setOnScrollListener(new CategoryScrollListener(this));
    }
}

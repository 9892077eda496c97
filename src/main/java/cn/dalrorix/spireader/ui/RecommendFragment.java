/*
 * Shows the recommended books using the adapter that MainActivity owns, which
 * MainRecommendResponseListener redraws. Taps open a book, and scrolling to the end asks for more.
 */
package cn.dalrorix.spireader.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dalrorix.spireader.R;

/**
 * 封面界面
 */
public class RecommendFragment extends BaseFragment {

    /** 封面推荐书籍数据列表 */
    ListView listView;

    public static RecommendFragment newInstance() {
        return new RecommendFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_recommend, container, false);
        initListView(root);
        return root;
    }

    /**
     * 初始化显示推荐列表的视图
     * @param parent 父类视图
     */
    void initListView(View parent) {
        listView = (ListView) parent.findViewById(R.id.recommend_listview);
        // The adapter belongs to the activity, so its rows outlive this view.
        listView.setAdapter(activity.recommendAdapter);
        listView.setOnItemClickListener(new RecommendItemClickListener(this));
        // A new scroll listener is made for each view, so its tail and loading flags start false
        // every time the view is built.
        listView.setOnScrollListener(new RecommendScrollListener(this));
    }
}

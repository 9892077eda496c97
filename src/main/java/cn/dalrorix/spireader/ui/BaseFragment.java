/*
 * Keeps the attached activity, cast to MainActivity, and the application, cast to SpiReader, so
 * subclasses can reach the shared adapters, state and loaders.
 */
package cn.dalrorix.spireader.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;

import cn.dalrorix.spireader.SpiReader;

/**
 * 继承自{@link Fragment}，封装了从Activity中获取相关对象的封装
 * 方法。
 */
public abstract class BaseFragment extends Fragment {

    /** 父Activity */
    protected MainActivity activity;
    /** 全局唯一的应用程序处理类 */
    protected SpiReader app;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if any other activity type hosts the fragment.
        this.activity = (MainActivity) activity;
        this.app = (SpiReader) activity.getApplication();
    }
}

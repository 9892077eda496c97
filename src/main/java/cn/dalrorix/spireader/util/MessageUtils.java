/*
 * Static helpers that activities call for short messages and menu actions: a brief toast from a
 * string resource or from text, opening the feedback or disclaimer screen from the given activity,
 * and starting a cache clear whose result is shown later.
 */
package cn.dalrorix.spireader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.ui.DisclaimerActivity;
import cn.dalrorix.spireader.ui.FeedBackActivity;

/**
 * 提示信息和菜单操作的工具方法
 */
public final class MessageUtils {

    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private MessageUtils() {
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void openFeedback(Activity activity) {
        activity.startActivity(new Intent(activity, FeedBackActivity.class));
    }

    public static void openDisclaimer(Activity activity) {
        activity.startActivity(new Intent(activity, DisclaimerActivity.class));
    }

    /**
     * Clears the caches on a background thread; the handler, made here on the main thread, shows
     * the outcome.
     */
    public static void clearCache(Activity activity) {
        // The cast requires the app's Application object to be a SpiReader, or it throws
        // ClassCastException.
        SpiReader reader = (SpiReader) activity.getApplication();
        new CacheClearThread(reader, new CacheClearHandler(reader)).start();
    }
}

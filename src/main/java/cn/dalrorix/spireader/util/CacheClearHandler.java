/*
 * Shows a toast with the result of a cache clear on the thread whose Looper it was created on:
 * what 1 means success, and any other value means failure.
 */
package cn.dalrorix.spireader.util;

import android.os.Handler;
import android.os.Message;

import cn.dalrorix.spireader.SpiReader;

/**
 * 显示清除缓存的结果
 */
final class CacheClearHandler extends Handler {
    final SpiReader reader;

    CacheClearHandler(SpiReader reader) {
        this.reader = reader;
    }
    
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // 清除缓存成功
            MessageUtils.showToast(reader, "缓存清除成功");
        } else {
            MessageUtils.showToast(reader, "缓存清除失败");
        }
    }
}

/*
 * Clears the application cache off the UI thread, then reports the outcome to a handler: what is 1
 * on success, or -1 when clearAppCache threw.
 */
package cn.dalrorix.spireader.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.dalrorix.spireader.SpiReader;

final class CacheClearThread extends Thread {
    final SpiReader reader;
    final Handler handler;
    
    CacheClearThread(SpiReader reader, Handler handler) {
        this.reader = reader;
        this.handler = handler;
    }
    
    @Override
    public void run() {
        Message msg = new Message();
        try {
            reader.clearAppCache();
            msg.what = 1;
        } catch (Exception e) {
            Log.e("UIHelper", e.getLocalizedMessage(), e);
            msg.what = -1;
        }
        // Sent after either branch of the try, so the handler hears about success and failure
        // alike.
        handler.sendMessage(msg);
    }
}

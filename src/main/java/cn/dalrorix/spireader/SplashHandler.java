package cn.dalrorix.spireader;

import android.os.Handler;
import android.os.Message;

class SplashHandler extends Handler {

	final SplashActivity activity;

	SplashHandler(SplashActivity av) {
		super();

		this.activity = av;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 100 re-posts itself every 500 ms until the splash can continue; other codes are
		// ignored.
		switch (msg.what) {
		case 100:
			// Proceed once the reader is ready and the splash animation has ended, else poll again.
			if (activity.reader.isReady() && activity.animationEnded)
				activity.openNext();
			else
				sendEmptyMessageDelayed(100, 500);

			break;
		}
	}
}

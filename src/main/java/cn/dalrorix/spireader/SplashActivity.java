/*
 * Shows the splash layout fading in over two seconds, and when the animation ends and the app
 * reports ready, moves on. If getCurrentBookId returns -1 it opens MainActivity; otherwise it
 * loads that book through LoadBookTask. A message 100 is posted to SplashHandler one second in.
 */
package cn.dalrorix.spireader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.dalrorix.spireader.ui.MainActivity;

public class SplashActivity extends Activity implements Animation.AnimationListener {

	SpiReader reader;
	volatile boolean animationEnded = false;
	Handler handler = new SplashHandler(this);
	
	void openNext() {
		long bookId = reader.getCurrentBookId();
		if (bookId == -1) {
			openMain();
		} else { // continue
			loadBook(bookId);
		}
	}

	void loadBook(long bookId) {
		new LoadBookTask(this, bookId).execute();
	}
	
	void openMain() {
		Intent main = new Intent(this, MainActivity.class);
		startActivity(main);
		// Finishing here removes the splash from the back stack.
		finish();
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		Log.d("SplashActivity", "on animation end  ...");
		animationEnded = true;
		if (reader.isReady()) {
			// Cancels message 100 if it is still pending, so that message is not delivered after
			// this path has already moved on.
			handler.removeMessages(100);
			openNext();
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = View.inflate(this, R.layout.splash, null);
		setContentView(rootView);
		reader = (SpiReader)getApplication();
		
		AlphaAnimation alphaAnim = new AlphaAnimation(0.3f, 1.0f);
		alphaAnim.setDuration(2000);
		alphaAnim.setAnimationListener(this);
		rootView.startAnimation(alphaAnim);
		
		// Fires at 1000 ms, before the 2000 ms animation ends.
		handler.sendEmptyMessageDelayed(100, 1000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true; // swallow key presses while the splash is shown
	}

}

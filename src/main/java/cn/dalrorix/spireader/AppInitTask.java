/*
 * Runs SpiReader.init on a background thread, then sets app.ready on the main thread, so ready
 * becomes true only after init has returned.
 */
package cn.dalrorix.spireader;

import android.os.AsyncTask;
import android.util.Log;

class AppInitTask extends AsyncTask<Void, Void, Void> {
	
	final SpiReader app;
	
	AppInitTask(SpiReader app) {
		this.app = app;
	}
	
	protected Void initApp(Void... params) {
		this.app.init();
		return null;
	}
	
	protected void onInitDone(Void v) {
		Log.d("SpiReader", "app init on post execute ...");
		this.app.ready = true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		return initApp(params);
	}

	@Override
	protected void onPostExecute(Void v) {
		onInitDone(v);
	}
}

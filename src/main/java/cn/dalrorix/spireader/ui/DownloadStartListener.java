package cn.dalrorix.spireader.ui;

import android.view.View;

import cn.dalrorix.spireader.R;

class DownloadStartListener implements View.OnClickListener {
	
	final BookInfoActivity activity;
	
	DownloadStartListener(final BookInfoActivity activity) {
		this.activity = activity;
	}


	@Override
	public void onClick(final View view)
	{
		// The download button bar is swapped for the progress and pause controls before
		// downloading starts.
		this.activity.downloadButtonBar.setVisibility(View.GONE);
		this.activity.downloadInfoView.setVisibility(View.VISIBLE);
		this.activity.continuePauseButton.setText(R.string.download_pause);
		this.activity.controlButtonBar.setVisibility(View.VISIBLE);
		this.activity.dispatchDownload();
		
	}

}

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
		// 8 is View.GONE and 0 is View.VISIBLE, so the download button bar is swapped for the
		// progress and pause controls before downloading starts.
		this.activity.downloadButtonBar.setVisibility(8);
		this.activity.downloadInfoView.setVisibility(0);
		this.activity.continuePauseButton.setText(R.string.download_pause);
		this.activity.controlButtonBar.setVisibility(0);
		this.activity.dispatchDownload();
		
	}

}

/*
 * Shows a list of words in a grid, one underlined item per word, using the position itself as the
 * item id. Each item view is inflated once, and its TextView is cached in a HotWordHolder set as
 * the view tag. Positions past the list end and null entries produce no view.
 */
package cn.dalrorix.spireader.a;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;

import java.util.List;

public class HotWordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Elements must be strings, since getView casts each one.
	 */
	private List hotWords;

	public HotWordAdapter(Context context, List hotWords) {
		inflater = LayoutInflater.from(context);
		this.hotWords = hotWords;
	}

	@Override
	public int getCount() {
		return hotWords.size();
	}

	@Override
	public Object getItem(int position) {
		return position >= getCount() ? null : hotWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position >= getCount() ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= getCount())
			return null;
		
		String hotWord = (String)hotWords.get(position);
		if (hotWord == null)
			return null;

		View view = convertView;
		HotWordHolder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.search_griditem, parent, false);
			holder = new HotWordHolder();
			holder.text = (TextView)view.findViewById(R.id.search_hotword_item);

			view.setTag(holder);
		} else {
			holder = (HotWordHolder)view.getTag();
		}

		SpannableString ss = new SpannableString(SpiReader.toTraditional(hotWord));
		// The span runs from 0 to the length of the converted text, so every character is
		// underlined.
		ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
		holder.text.setText(ss);

		return view;
	}
}

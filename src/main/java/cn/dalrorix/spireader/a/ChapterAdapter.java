/*
 * Turns a chapter cursor into list rows. newView inflates the chapter item and caches its star and
 * title in a ChapterHolder. bindView reads the current row into a ChapterInfo and shows it. Column
 * indexes are looked up on the first row read and reused afterward, so any cursor swapped in must
 * keep the _id, name and new_flag columns.
 */
package cn.dalrorix.spireader.a;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.ChapterInfo;

/**
 * Binds chapter rows to list items; a chapter whose new_flag equals 1 counts as new and gets
 * the star.
 */
public class ChapterAdapter extends android.support.v4.widget.CursorAdapter {

	private LayoutInflater inflater;

	private int idIndex = -1;
	private int nameIndex = -1;
	private int newFlagIndex = -1;

	public ChapterAdapter(Context context, Cursor c)
	{
		// With the content observer flag, changes to the cursor's data refresh the list.
		super(context, c, FLAG_REGISTER_CONTENT_OBSERVER);
		inflater = LayoutInflater.from(context);
	}

	private ChapterInfo readChapter(Cursor c)
	{
		if (idIndex == -1) {
			idIndex = c.getColumnIndexOrThrow("_id");
			nameIndex = c.getColumnIndexOrThrow("name");
			newFlagIndex = c.getColumnIndexOrThrow("new_flag");
		}

		ChapterInfo chapter = new ChapterInfo();
		chapter.id = c.getLong(idIndex);
		chapter.title = c.getString(nameIndex);
		// Only the value 1 marks a chapter as new; 0 or any other value gives false.
		chapter.isNew = (c.getInt(newFlagIndex) == 1);

		return chapter;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = inflater.inflate(R.layout.chapter_listitem, parent, false);
		ChapterHolder holder = new ChapterHolder();

		holder.star = (ImageView)view.findViewById(R.id.chapter_star);
		holder.title = (TextView)view.findViewById(R.id.chapter_title);
		view.setTag(holder);

		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		ChapterHolder holder = (ChapterHolder) view.getTag();
		ChapterInfo chapter = readChapter(cursor);

		// A reused row shows the star only for a new chapter.
		holder.star.setVisibility(chapter.isNew ? View.VISIBLE : View.GONE);

		holder.title.setText(SpiReader.toTraditional(chapter.title));
	}
}

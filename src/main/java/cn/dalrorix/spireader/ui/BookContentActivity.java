/*
 * Splits a chapter's text into pages and shows one page at a time in full screen. countLines reads
 * the chapter through a Reader and measures it with the page's TextPaint, producing line ranges
 * that each hold a start offset in characters and a length. repaginate groups those ranges into
 * pages by line height, locatePage picks the page holding pageMark, and readPageLines reopens the
 * reader and reads only that page's characters. A change in width rebuilds the ranges through a
 * task, while a change in height only regroups them. Paging past either end of a chapter loads the
 * next or previous chapter.
 */
package cn.dalrorix.spireader.ui;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.model.Chapter;
import cn.dalrorix.spireader.model.ChapterInfo;
import cn.dalrorix.spireader.widget.OnPageSizeChangeListener;
import cn.dalrorix.spireader.widget.PageView;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class BookContentActivity extends BaseActivity
        implements View.OnTouchListener, OnPageSizeChangeListener {
    
    private static final String TAG = "BookContentActivity";

    SpiReader app;
    Chapter book;
    View contentView;
    ViewPager viewPager;
    PageView pageView;
    TextView chapterInfoView;
    TextView pageInfoView;
    TextPaint textPaint;
    DisplayMetrics displayMetrics;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;
    /**
     * volatile makes a new chapter written on one thread visible to reads on other threads.
     */
    volatile ChapterInfo chapter;
    float textSize;
    int pageWidth;
    int pageHeight;
    int pageCount;
    int linesPerPage;
    int currentPage = 0;
    /**
     * Character offset of the first line on the current page; 0 selects the first page and -1 the
     * last.
     */
    int pageMark;
    /**
     * One int[]{start offset, length} per displayed line, built by countLines in text order.
     */
    List lineRanges;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.page_content);

        app = (SpiReader)getApplication();

        Intent i = getIntent();
        book = (Chapter)i.getSerializableExtra("book");
        if (book == null) {
            Log.w(TAG, "book is null, something is wrong!");
            finish();
            return;
        }

        // Without a chapter id the book's first chapter is opened.
        long chapterId = i.getLongExtra("chapter_id", -1);
        if (chapterId == -1) {
            chapter = app.getFirstChapter(book.id);
        } else {
            chapter = app.getChapter(chapterId);
        }
        // Defaults to 0, so the reader starts on the first page.
        pageMark = i.getIntExtra("page_mark", 0);

        viewPager = (ViewPager)findViewById(R.id.book_pages);

        contentView = LayoutInflater.from(this).inflate(
                R.layout.page_content, null, false);

        pageView = (PageView)findViewById(R.id.content_page_view);
        pageView.setOnPageSizeChangeListener(this);
        
        pageView.setOnTouchListener(this);
        pageView.setLongClickable(true);

        textPaint = pageView.getTextPaint();
        textSize = app.getTextSize();
        displayMetrics = getResources().getDisplayMetrics();
        // The stored size is in dip and is converted to pixels, so 18 at a density of 2 becomes 36
        // px.
        float scaleTextSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, textSize, displayMetrics);
        textPaint.setTextSize(scaleTextSize);

        chapterInfoView = (TextView)findViewById(R.id.content_chapter_info);
        chapterInfoView.setText(
                SpiReader.toTraditional(chapter.title));
        pageInfoView = (TextView)findViewById(R.id.content_page_info);

        gestureDetector = new GestureDetector(this, new ContentFlingListener(this));
        scaleDetector = new ScaleGestureDetector(this, new ContentScaleListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            openCatalog();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The pinch detector sees every event, but the fling detector is skipped during a pinch so
        // that zooming does not also turn pages.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onPageSizeChanged(int width, int height) {
        Log.d(TAG, "the page size changed, to re-init page view ...");

        // A new width changes where every line breaks, so the ranges are counted again, but only
        // once a chapter is set.
        if (pageWidth != width) {
            pageWidth = width;
            pageHeight = height;
            if (chapter != null) {
                reloadPages();
            }
        }
        else if (pageHeight != height) {
            pageHeight = height;
            if (lineRanges != null && !lineRanges.isEmpty()) {
                repaginate();
            }
        }
    }

    void openCatalog() {
        Intent i = new Intent(this, BookCatalogActivity.class);
        i.putExtra("book", book);
        // The catalog uses this id to scroll to the chapter being read.
        i.putExtra("chapter_id", chapter.id);
        startActivity(i);
        finish();
    }

    final void saveProgress() {
        new SaveProgressTask(this).execute();
    }

    /**
     * Breaks one paragraph of buff, from offset for length chars, into lines that fit pageWidth,
     * adding {buffPosition + start, length} for each line.
     */
    void splitLines(char[] buff, int offset, int length, int buffPosition, 
            List lines) {
        while (true) {
            int lineLength = textPaint.breakText(buff, offset, length, pageWidth, null);
            // The rest fits on one line, which ends the paragraph; an empty paragraph adds a
            // single zero-length line.
            if (length == lineLength) {
                lines.add(new int[]{offset + buffPosition, lineLength});
                break;
            }

            // Each non-final line keeps one char fewer than breakText allowed: if 30 of 100 chars
            // fit, the line holds 29 and the next one starts 29 chars later.
            lineLength--;
            lines.add(new int[]{offset + buffPosition, lineLength});
            offset += lineLength;
            length -= lineLength;
        }
    }

    List countLines() {
        final int bufferSize = 1024 * 8;
        Reader reader = null; 
        List<int[]> lines = new ArrayList();

        try { 
            reader = app.openChapterReader(book.id, chapter.id);
            char[] buffer = new char[bufferSize];
            int readSize = 0;
            int dataSize = 0;
            int buffPosition = 0;
            int paragraphPosition = 0;
            // Reads fill the buffer after the dataSize chars carried over from the previous pass.
            while ((readSize = reader.read(buffer, dataSize, buffer.length - dataSize)) != -1) {
                // The buffer holds the carried piece followed by what was just read.
                readSize += dataSize;
                paragraphPosition = 0;
                char ch;
                for (int i = dataSize; i < readSize; i++) {
                    ch = buffer[i];
                    // All chars above '\r' are skipped at once, since only '\n' and '\r' end a
                    // paragraph.
                    if (ch > '\r') continue;

                    if (ch == '\n' || ch == '\r') {
                        splitLines(buffer, paragraphPosition, i - paragraphPosition, 
                                buffPosition, lines);
                        paragraphPosition = i + 1;
                        // A "\r\n" pair counts as one break, but only when both chars are in this
                        // buffer.
                        if (ch == '\r' && paragraphPosition < readSize 
                                && buffer[paragraphPosition] == '\n') {
                            paragraphPosition++;
                            i++;
                        }
                    }
                }

                // A break always sets paragraphPosition to at least 1, so 0 means the buffer held
                // no break at all.
                if (paragraphPosition == 0) {
                    /**
                     * No line break in the whole buffer, split it as current
                     * page width and carry the rest over.
                     */
                    Log.w(TAG, "the paragraph is so big!!!");

                    // break lines
                    int offset = 0;
                    int length = readSize;
                    while (true) {
                        int lineLength = textPaint.breakText(buffer, offset, length, pageWidth, null);
                        if (length == lineLength) {
                            // The last piece, which fits, is not stored as a line yet; it is
                            // carried over and joins the next read.
                            dataSize = lineLength;
                            break;
                        }

                        lineLength--;
                        lines.add(new int[]{offset + buffPosition, lineLength});
                        offset += lineLength;
                        length -= lineLength;
                    }

                    // carry the rest into a new buffer
                    char[] newBuff = new char[1024 * 8];
                    System.arraycopy(buffer, offset, newBuff, 0, dataSize);
                    buffer = newBuff;
                }
                else {
                    // A buffer that ends on a break carries nothing.
                    dataSize = readSize - paragraphPosition;
                    char[] newBuff = new char[bufferSize];
                    System.arraycopy(buffer, paragraphPosition, newBuff, 0, dataSize);
                    buffer = newBuff;
                }

                // buffPosition is the chapter offset of buffer[0]: if 8192 chars are read and the
                // last break is at 8000, 8001 chars are consumed and 191 carried, so buffPosition
                // grows by 8001.
                buffPosition += readSize - dataSize;
            }

            // Text after the last break is still split into lines.
            if (dataSize != 0) {
                Log.d(TAG, "the file end no char of return.");
                splitLines(buffer, 0, dataSize, buffPosition, lines);
            }
        }
        catch (Exception e) {
            // On failure the lines counted so far are still returned.
            Log.e(TAG, "failed to count book chapter lines!" + e);
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {}
        }

        return lines;
    }

    void reloadPages() {
        showLoading();
        // The task recounts the line ranges; loading stays shown while it runs.
        new LoadChapterListTask(this).execute();
    }

    void repaginate() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Line height spans bottom minus top plus leading, so 800 px at 40 px per line gives 20
        // lines per page.
        float lineHeight = fm.bottom - fm.top + fm.leading;
        linesPerPage = (int)Math.floor(pageHeight / lineHeight);
        // The last page may be short: 105 lines at 20 per page give 6 pages.
        pageCount = (int)Math.ceil(((float)lineRanges.size() / (float)linesPerPage));
        locatePage();
        loadPage();
    }

    /**
     * Picks the page holding the pageMark offset. If no later page starts after it, it is on the
     * last page.
     */
    private void locatePage() {
        if (pageMark == 0) {
            currentPage = 0;
            return;
        }

        if (pageMark == -1) {
            currentPage = pageCount - 1;
            return;
        }

        int[] range;
        for (int i = 0; i < pageCount - 1; i++) {
            range =  (int[])lineRanges.get((i + 1) * linesPerPage);
            int start = range[0];
            if (pageMark < start) {
                currentPage = i;
                return;
            }
        }
        currentPage = pageCount - 1;
    }

    void nextPage() {
        // At either end of the chapter, paging moves on to the next or previous chapter instead.
        if (currentPage < pageCount - 1) {
            currentPage++;
            loadPage();
        }
        else {
            loadNextChapter();
        }
    }

    void previousPage() {
        if (currentPage > 0) {
            currentPage--;
            loadPage();
        }
        else {
            loadPreviousChapter();
        }
    }

    void loadPage() {
        new LoadPageTask(this).execute();
    }

    List readPageLines() {
        List pageLines = null;
        Reader reader = null;
        int offset = 0;
        // With no lines per page nothing can be read, and null is returned rather than a list.
        if (linesPerPage == 0) {
            Log.w(TAG, "line count per page is 0, something is wrong!");
            return pageLines;
        }

        pageLines = new ArrayList(linesPerPage);
        try {
            reader = app.openChapterReader(book.id, chapter.id);
            // Lines of the current page run from currentPage * linesPerPage and are capped at the
            // list size for a short last page.
            int rangeIndex = currentPage * linesPerPage;
            int lineCount = rangeIndex + linesPerPage;
            int lineRangeSize = lineRanges.size();
            if (lineCount > lineRangeSize) {
                lineCount = lineRangeSize;
            }
            // The first line's offset is stored so that locatePage finds this page again after a
            // size change.
            pageMark = ((int[])lineRanges.get(rangeIndex))[0];
            char[] buff;
            int[] rangeData;
            int position;
            int length;
            for (; rangeIndex < lineCount; rangeIndex++) {
                rangeData = (int[])lineRanges.get(rangeIndex);
                position = rangeData[0];
                length = rangeData[1];
                // The reader only moves forward, skipping the break chars between one line's end
                // and the next line's start.
                if (position > offset) {
                    reader.skip(position - offset);
                }
                buff = new char[length];
                reader.read(buff);
                pageLines.add(buff);
                // offset tracks the reader's position, which is the end of the line just read.
                offset = position + length;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "failed to load page content!" + e);
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {}
        }

        return pageLines;
    }

    void loadNextChapter() {
        showLoading();
        new NextChapterTask(this).execute();
    }

    void loadPreviousChapter() {
        showLoading();
        new PreviousChapterTask(this).execute();
    }
}

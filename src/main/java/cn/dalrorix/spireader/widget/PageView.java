/*
 * Draws a page of text held as a list of char-array lines, one per row, and reports its usable
 * size to a listener. setContent stores the lines and invalidates the view so that onDraw repaints
 * them. getTextPaint exposes the same paint that onDraw uses, so text measured with it matches
 * what is drawn. Rows start one space in from the left padding and step down by one line height.
 */
package cn.dalrorix.spireader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.List;

public class PageView extends View
{
  
    private List content;
        
    private TextPaint textPaint;
        
    private OnPageSizeChangeListener sizeListener;

    
    public PageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	
    	Resources res = getResources();
    	textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    	textPaint.density = res.getDisplayMetrics().density;
    }
    
    public TextPaint getTextPaint() {
    	return textPaint;
    }
    
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (this.content == null || this.content.isEmpty()) {
        	Log.w("PageView", "nothing to draw! cancel this.");
        	return;
        }
        
        // lines are indented by the width of one space
        float hSpacingLeft = textPaint.measureText(" ");

        Paint.FontMetrics  fm = textPaint.getFontMetrics();
        
        // fm.top is negative, above the baseline, so negating it and adding bottom and leading
        // gives the full row height; for example, top -20, bottom 5 and leading 2 give 27.
        float lineHeight =  -fm.top + fm.bottom + fm.leading;
        
        float curX = getPaddingLeft() + hSpacingLeft;
        
        // drawText places text by its baseline, so the first baseline sits -fm.top below the top
        // padding to keep the tallest glyphs inside the view.
        float curY = getPaddingTop() +  -fm.top;
        
        int cnt = content.size();
        
        for (int i = 0; i < cnt; i++) {
    		 // Each element is cast to char[], so setContent must be given a list of char arrays.
    		 char[] line = (char[]) this.content.get(i);
    		 canvas.drawText(line, 0, line.length, curX, curY, textPaint);
    		 curY += lineHeight;
    	}

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(specWidthSize, specHeightSize);
    }
    
    @Override
    protected void onSizeChanged(int w,  int h, int oldw, int oldh) {
    	if (sizeListener != null) {
    		int widthAvailable  = w - getPaddingLeft() - getPaddingRight();
    		int heightAvailable = h - getPaddingTop() - getPaddingBottom();
    		sizeListener.onPageSizeChanged(widthAvailable, heightAvailable);
    	}
    }
    
    public void setContent(List pageContent) {	
    	Log.d("PageView", "to refresh page view content ...");
        this.content = pageContent;
        this.invalidate();
    }
    
    public void setOnPageSizeChangeListener(OnPageSizeChangeListener listener) {
    	this.sizeListener = listener;
    }
 
}

/*
 * Collects feedback text and sends it through app.bookLoader when the submit menu item is chosen.
 * Blank text is stopped with a toast before any request. The loading dialog is shown before
 * sending, and the response and error listeners are given this activity.
 */
package cn.dalrorix.spireader.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.dalrorix.spireader.R;
import cn.dalrorix.spireader.SpiReader;
import cn.dalrorix.spireader.util.MessageUtils;
import cn.dalrorix.spireader.util.StringUtils;

public class FeedBackActivity extends BaseActivity {

    SpiReader app;

    EditText contentInput;

    /**
     * The title is set in code, not from resources; contentInput is looked up here so the menu
     * handler can read it.
     */
    void initView() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("意见反馈");
        actionBar.setDisplayHomeAsUpEnabled(true);
        contentInput = (EditText) findViewById(R.id.feedback_content);
    }

    void submitFeedback(String content) {
        showLoading();
        // The text is sent as typed, without trimming; only blank input is stopped beforehand.
        app.bookLoader.sendFeedback(content, new FeedBackResponseListener(this),
                                                 new FeedBackErrorListener(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        app = (SpiReader) getApplication();
        // Called after setContentView, because findViewById needs the layout in place.
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.feedback_submit:
            // The input is read only when submit is chosen, so any edit up to that moment is sent.
            String content = contentInput.getText().toString();
            if (StringUtils.isBlank(content)) {
                MessageUtils.showToast(this, "反馈信息不能为空");
                // Returning true consumes the item, so the superclass never sees a blank submit.
                return true;
            }
            submitFeedback(content);
        }
        // After a submit this line is still reached, so the item also goes to the superclass
        // handler.
        return super.onOptionsItemSelected(item);
    }
}

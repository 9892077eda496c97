/*
 * Shows the fixed disclaimer layout, with the action bar and loading dialog it inherits.
 */
package cn.dalrorix.spireader.ui;

import android.os.Bundle;

import cn.dalrorix.spireader.R;

public class DisclaimerActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclaimer);
    }
}

/*
 * Shows the first feature-tour page inside NavGroupAct from the nav_1_page layout, and frees its
 * background image when destroyed.
 */
package com.calrino.android.functionnav;

import android.app.Activity;
import android.os.Bundle;

import com.calrino.android.R;

public class NavFirstPageAct extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_1_page);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing the drawable drops the view's reference to its background image.
        findViewById(R.id.nav).setBackgroundDrawable(null);
    }
}

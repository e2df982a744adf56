/*
 * Shows a tour page from the nav_6_page layout and drops the background of the view with id nav on
 * destroy.
 */
package com.calrino.android.functionnav;

import android.app.Activity;
import android.os.Bundle;

import com.calrino.android.R;

public class NavSixthPageAct extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_6_page);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A null background drops the view's reference to its image.
        findViewById(R.id.nav).setBackgroundDrawable(null);
    }
}

/*
 * Shows the second tour page from the nav_2_page layout and drops its background image when
 * destroyed.
 */
package com.calrino.android.functionnav;

import android.app.Activity;
import android.os.Bundle;

import com.calrino.android.R;

public class NavSecondPageAct extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nav_2_page);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the page's background drawable by setting a null background.
        findViewById(R.id.nav).setBackgroundDrawable(null);
    }
}

/*
 * Shows the last page of the four-page tour, with a back button that appears only when the tour
 * has four pages and ends the tour when tapped.
 */
package com.calrino.android.functionnav;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calrino.android.R;

public class NavFourthPageAct extends Activity {

	private Button backBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nav_4_page);
		backBtn = (Button) findViewById(R.id.back_btn);
		// pageCount is the static that NavGroupAct also checks before adding this page, so the
		// button is shown under the same condition that adds the page.
		if (ScrollLayout.pageCount == 4)
			backBtn.setVisibility(View.VISIBLE);
		else
			backBtn.setVisibility(View.GONE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing this embedded page finishes the NavGroupAct that hosts it too
				// (Activity.finishFromChild), which ends the tour.
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting a null background drops the view's reference to the page image.
		findViewById(R.id.nav).setBackgroundDrawable(null);
	}
}

/*
 * Displays the local file named by the "path" extra in a WebView. Image files are wrapped in an
 * HTML img tag, and any other file is loaded directly as a file URL; a null path leaves the view
 * empty.
 */
package com.calrino.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;

public class AttachmentDetialAct extends Activity {
    private WebView webView = null;
	private String path = null;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iKnowingApplication.getInstance().addActivity(AttachmentDetialAct.this);
		MobclickAgent.onError(this);
		setContentView(R.layout.attachmentdetial);
		path = getIntent().getStringExtra("path");
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		webView = (WebView) findViewById(R.id.webview);
		
		String realPath = null;
		//如果是图像的操作
		if (path != null) {
			// The match is case-sensitive and checks only the ending, so a name ending in "JPG"
			// falls to the other branch.
			if (path.endsWith("jpg") || path.endsWith("jpeg")
					|| path.endsWith("png") || path.endsWith("bmp")
					|| path.endsWith("gif")) {
				// Removes '#' and '%' because in a URL they would start a fragment or a percent
				// escape.
				String imagePath = path.replace("#", "").replace("%", "");
				String Html = "<html> <img src = \"file://"
						+ TextUtils.htmlEncode(imagePath) + "\"/> </html>";
				webView.loadDataWithBaseURL(null,Html, "text/html", "utf-8", null);
			}else {//如果文件是除了图像的其他文件
				realPath = "file://"+ path;
				realPath = realPath.replace("#", "").replace("%", "");
				webView.loadUrl(realPath);
			}
		}
	}

}

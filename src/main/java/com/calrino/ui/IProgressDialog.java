/*
 * Wraps a titleless, non-cancelable Dialog that shows a message and an endlessly spinning image.
 * show starts the spin only when the dialog actually opens, and dismiss closes it. The dialog's
 * own button both closes it and calls HttpClient.shutdown().
 */
package com.calrino.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.network.HttpClient;

/**
 * Custom progress dialog
 */

public class IProgressDialog {
	private Dialog lDialog = null;
	private TextView messageTv = null;
	private Button cancleBtn = null;
	private ImageView loadingProImg = null;
	private Thread thread = null;
	public IProgressDialog(Context mContext) {
		lDialog = new Dialog(mContext, R.style.dialog);
		// Back key and outside taps cannot close it, so from this class only dismiss and the
		// button close it.
		lDialog.setCancelable(false);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.progressdialog_layout);
		messageTv = (TextView) lDialog.findViewById(R.id.dialog_message);
		messageTv.setText("正在加载...");
		cancleBtn = (Button) lDialog.findViewById(R.id.cancle_loading_btn);
		loadingProImg = (ImageView) lDialog.findViewById(R.id.loading_pro_img);
		cancleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IProgressDialog.this.dismiss();
				HttpClient.shutdown();
			}
		});
	}
	
	public void setThread(Thread th){
	}

	public void show() {
		// Returning when already showing avoids starting a second rotation on the same image.
		if (lDialog == null || lDialog.isShowing())
			return;
		lDialog.show();
		setAnim();
	}
	public void setMessage(String str){
		TextView mesTextView =(TextView) lDialog.findViewById(R.id.dialog_message);
		mesTextView.setText(str);
	}
	public void dismiss() {
		if (lDialog == null || !(lDialog.isShowing()))
			return;
		lDialog.dismiss();
	}
	
	public void setAnim(){
		// Spins from 0 to 360 degrees around the image's centre (0.5 of its own width and height),
		// one turn per 700 ms, repeating forever at constant speed because of the linear
		// interpolator.
		Animation animRoute = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animRoute.setDuration(700);
        animRoute.setRepeatMode(Animation.RESTART);  
        animRoute.setRepeatCount(Animation.INFINITE);  
        LinearInterpolator lir=new LinearInterpolator();
        animRoute.setInterpolator(lir); 
        loadingProImg.startAnimation(animRoute);
	}
}

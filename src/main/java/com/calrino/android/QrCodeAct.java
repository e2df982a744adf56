/*
 * Renders a string extra as a QR code bitmap next to the community name taken from Setting.
 * onCreate sizes the code from the screen width and passes it to createQrCode. createQrCode asks
 * ZXing's QRCodeWriter for a BitMatrix and copies that matrix into an ARGB bitmap pixel by pixel.
 */
package com.calrino.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calrino.utils.Setting;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the community's invite link (extra "invite_url") as a QR code, so that a colleague can
 * scan it from this screen.
 */
public class QrCodeAct extends Activity {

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
		MobclickAgent.onError(this);
		iKnowingApplication.getInstance().addActivity(this);
		setContentView(R.layout.qr_layout);
		View back = findViewById(R.id.backButton);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
		((TextView) findViewById(R.id.c_name_tv)).setText(Setting.COMMUNITY_NAME);
		((TextView) findViewById(R.id.c_name_tv2)).setText("扫描二维码，加入" + Setting.COMMUNITY_NAME + "微部落");

		String url = getIntent().getStringExtra("invite_url");
		ImageView qrImg = (ImageView) findViewById(R.id.qr_img);
		// Any exception while encoding or drawing is caught here and reported with a toast instead
		// of the image.
		try {
			// Two thirds of the screen width when Setting.disW is known (720 gives 480 px);
			// otherwise 400 px.
			int size = Setting.disW > 0 ? Setting.disW * 2 / 3 : 400;
			qrImg.setImageBitmap(createQrCode(url, size));
		} catch (Exception e) {
			Toast.makeText(this, "二维码生成失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Encodes the text as a square black-on-white QR code of the given size in pixels.
	 */
	private static Bitmap createQrCode(String text, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A margin of 1 keeps the quiet zone to one module, instead of the writer's wider default.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// The matrix size is read back rather than assumed to equal size.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major layout with index y*width+x, matching the stride of width passed to
				// setPixels.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}

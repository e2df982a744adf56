/*
 * Draws handwriting into an off-screen ARGB bitmap and shows that bitmap on each draw. Touch
 * events append each point and its speed, in pixels per millisecond, to parallel lists. drawKaku
 * takes the last three samples and damps a speed spike. drawBitmapCanvas then stamps a brush image
 * along the path, shrinking it as speed rises. Every touch event restarts a TimerUtils countdown;
 * when it fires, the handler saves the bitmap as a PNG, wipes it and inserts the path into the
 * hosting HandWriteAct, or offers a choice once 64 images are held.
 */
package com.calrino.android.handwrite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.calrino.android.R;
import com.calrino.utils.ImageTools;
import com.calrino.utils.InfoConstants;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PaperView extends View implements OnTouchListener {

	/**
	 * Scratch window of up to three samples that drawKaku builds for one drawBitmapCanvas call and
	 * empties right after.
	 */
	private ArrayList<PointF> pointList;
	private ArrayList<Float> speedList;
	private float mFudeSize;

	/**
	 * Time of the previous touch event; the next speed is measured from it.
	 */
	private long mBaseTime;
	/**
	 * Raw samples of the current stroke; mSpeedList holds the speed of the point at the same
	 * index, and both reset on ACTION_DOWN.
	 */
	private ArrayList<PointF> mPointList;
	private ArrayList<Float> mSpeedList;
	private Canvas paperCanvas = null;
	private Bitmap mPaperBitmap;
	private Context context = null;
	private Rect finalRect = null;
	private int left = 0;
	private int right = 0;
	private int top = 0;
	private int bottom = 0;
	private TimerUtils timerUtils = null;
	//载入笔类型
	Bitmap brushBitmap = null;

	int tempPosition = 3;// 在多少个汉字之间加一张

	public PaperView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
		this.context = paramContext;
		// The handler field initializer has already run at this point, so TimerUtils receives a
		// non-null handler.
		timerUtils = new TimerUtils(handler);
		this.finalRect = new Rect();
		setOnTouchListener(this);
		init();
	}

	/**
	 * @param pointList
	 * @param speedList
	 */
	private void drawBitmapCanvas(ArrayList<PointF> pointList,
			ArrayList<Float> speedList) {
		// 定义笔刷矩形的空间
		Rect sRect = new Rect();

		if (this.mPaperBitmap != null) {

			// 确定笔刷矩形的大小
			int width = brushBitmap.getWidth();
			int height = brushBitmap.getHeight();
			sRect.set(0, 0, width, height);

			if (pointList.size() == 0) {
				pointList.clear();
				speedList.clear();
			}
			float segmentSize = 0;
			float deltaX = 0;
			float deltaY = 0;
			int segmentNum = 0;
			int currentNum = 0;
			// Each point stamps the segment towards the next one. The last point keeps the
			// previous segment values, but currentNum already equals segmentNum, so it stamps
			// nothing; a lone point gives zero steps and draws nothing.
			for (int i = 0; i < pointList.size(); i++) {
				PointF startPoint = pointList.get(i);
				float startSize = getFudeSize(speedList.get(i), i
						/ pointList.size());
				if (i < pointList.size() - 1) {
					PointF endPoint = pointList.get(i + 1);
					float endSize = getFudeSize(speedList.get(i + 1), (i + 1)
							/ pointList.size());
					// One step per two pixels of distance: from (0,0) to (10,0) sqrt gives 10, so
					// 5 steps with deltaX 2. At zero steps the float divisions below give infinity
					// or NaN, but the inner loop then never runs.
					segmentNum = (int) Math.sqrt(Math.pow(
							(endPoint.x - startPoint.x), 2)
							+ Math.pow((endPoint.y - startPoint.y), 2)) / 2;
					deltaX = (endPoint.x - startPoint.x) / segmentNum;
					deltaY = (endPoint.y - startPoint.y) / segmentNum;
					segmentSize = (endSize - startSize) / segmentNum;
					currentNum = 0;
				}
				// The square's side starts at startSize and changes by segmentSize per step, half
				// on each side, so the width blends between the two points' sizes.
				for (; currentNum < segmentNum; currentNum++) {
					// The edges of the stamp square around the interpolated point.
					this.left = (int) (startPoint.x - startSize / 2 + deltaX
							* currentNum - segmentSize / 2 * currentNum);
					this.top = (int) (startPoint.y - startSize / 2
							+ deltaY * currentNum - segmentSize / 2
							* currentNum);
					this.right = (int) (startPoint.x + startSize / 2
							+ deltaX * currentNum + segmentSize / 2
							* currentNum);
					this.bottom = (int) (startPoint.y + startSize / 2
							+ deltaY * currentNum + segmentSize / 2
							* currentNum);
					this.finalRect.set(this.left, this.top, this.right,
							this.bottom);
					this.paperCanvas.drawBitmap(brushBitmap, sRect,
							this.finalRect, null);
				}
			}
		}
	}

	/**
	 * @param actionId
	 *            触摸动作
	 */
	private void drawKaku(int actionId) {
		int pointListSize = mPointList.size();
		if (pointListSize >= 3) {
			PointF p1 = mPointList.get(pointListSize - 3);
			PointF p2 = mPointList.get(pointListSize - 2);
			PointF p3 = mPointList.get(pointListSize - 1);

			Float s1 = mSpeedList.get(pointListSize - 3);
			Float s2 = mSpeedList.get(pointListSize - 2);
			Float s3 = mSpeedList.get(pointListSize - 1);

			// pointList is emptied after every draw, so p1 is always added and each call stamps
			// p1-p2-p3; every segment is therefore stamped on two successive events.
			if (pointList.size() == 0) {
				pointList.add(p1);
				speedList.add(s1);
			}
			pointList.add(p2);
			// A middle speed above the sum of its neighbours is replaced by their mean, e.g. 1, 4,
			// 1 becomes 1, 1, 1, avoiding a sudden thin spot. Only the copy sent to drawing
			// changes, not mSpeedList.
			if (s2 > s1 + s3)
				s2 = (s3 + s1) / 2;
			speedList.add(s2);

			pointList.add(p3);
			speedList.add(s3);
			drawBitmapCanvas(pointList, speedList);
			pointList.clear();
			speedList.clear();
			if (actionId == MotionEvent.ACTION_UP) {
				mPointList.clear();
				mSpeedList.clear();
			}
		} else {
			// With one or two samples the whole stroke list is drawn directly.
			drawBitmapCanvas(mPointList, mSpeedList);
		}
	}

	/**
	 * @param paramFloat
	 *            当前速度
	 * @param paramInt
	 *            本次绘制到的点，占整个笔画的比例
	 * @return 笔刷大小
	 */
	private float getFudeSize(float paramFloat, float paramInt) {
		float f;
		// Speed is capped at 5, so size falls linearly from half of mFudeSize at rest to zero,
		// then is raised to the minimum; with mFudeSize 20 and speed 1, 20*4/10 gives 8. The
		// second argument is not used.
		if (paramFloat > 5.0F)
			paramFloat = 5.0F;
		f = mFudeSize * (5.0F - paramFloat) / 10.0F;
		if (f < InfoConstants.minBrushSize)
			f = InfoConstants.minBrushSize;
		return f;
	}

	/**
	 * @param p1
	 *            开始点
	 * @param p2
	 *            结束点
	 * @param paramLong
	 *            用时
	 * @return 速度
	 */
	private float getSpeed(PointF p1, PointF p2, long paramLong) {
		// Straight-line distance over elapsed milliseconds; movement within the same millisecond
		// gives infinity, which getFudeSize caps to the minimum size.
		return (float) (Math.sqrt(Math.pow(p2.x - p1.x, 2)
				+ Math.pow(p2.y - p1.y, 2))
				/ paramLong);
	}

	private void init() {
		mPointList = new ArrayList<PointF>();
		mSpeedList = new ArrayList<Float>();
		pointList = new ArrayList<PointF>();
		speedList = new ArrayList<Float>();
	}

	/**
	 * 加载笔刷图片
	 */
	private void setBrushStyle() {
		this.brushBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.brush1);
	}

	// 初始化画板
	private void initPaperBitmap() {
		Rect localRect = new Rect();
		getDrawingRect(localRect);
		// Sized from the view's drawing rectangle, so it needs the view laid out; a recycled
		// bitmap is replaced.
		if (mPaperBitmap == null || mPaperBitmap.isRecycled()) {
			this.mPaperBitmap = Bitmap.createBitmap(localRect.width(),
					localRect.height(), Bitmap.Config.ARGB_8888);
		}
		Bitmap localBitmap = this.mPaperBitmap;
		if ((localBitmap != null) || (localBitmap.isRecycled())) {
			Canvas localCanvas = new Canvas(localBitmap);
			// CLEAR mode erases every pixel to transparent instead of painting over it.
			localCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
			this.paperCanvas = new Canvas(this.mPaperBitmap);
		}
	}

	/**
	 * 笔画平滑处理
	 * 
	 * @param pointList
	 *            点集合
	 * @param speedList
	 *            速度集合
	 */
	private void smoothingPointList(ArrayList<PointF> pointList,
			ArrayList<Float> speedList) {
		// Replaces the second sample with the centroid of the first three points and the mean of
		// their speeds; lists shorter than three stay unchanged.
		if (pointList.size() >= 3) {
			PointF startPoint = pointList.get(0);
			Float startSpeed = speedList.get(0);
			PointF p1 = pointList.get(0);
			PointF p2 = pointList.get(1);
			PointF p3 = pointList.get(2);
			float centerX = (p1.x + p2.x + p3.x) / 3;
			float centerY = (p1.y + p2.y + p3.y) / 3;
			PointF centerPoint = new PointF(centerX, centerY);

			Float s1 = speedList.get(0);
			Float s2 = speedList.get(1);
			Float s3 = speedList.get(2);
			float centerSpeed = (s1 + s2 + s3) / 3;

			pointList.set(1, centerPoint);
			speedList.set(1, centerSpeed);
		}
	}

	public void clearCanvas() {
		// Only an existing bitmap is wiped; postInvalidate allows the call from any thread.
		if (this.mPaperBitmap != null)
			initPaperBitmap();
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas paramCanvas) {
		super.onDraw(paramCanvas);

		// Created lazily on first draw, when the view has its size, and again after sysGc recycled
		// it.
		if (mPaperBitmap == null || mPaperBitmap.isRecycled()) {
			initPaperBitmap();
		}
		paramCanvas.drawBitmap(this.mPaperBitmap, 0.0F, 0.0F, null);
		// Decoded on every draw, so the brush is loaded once the paper bitmap exists for
		// drawBitmapCanvas.
		setBrushStyle();
	}

	public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		// getAction is unmasked, so secondary-pointer actions go to the default branch. Each
		// handled event restarts the idle timer, so continued writing delays the auto-save.
		switch (paramMotionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new stroke drops samples left from the previous one; its first point gets speed 0,
			// the widest brush.
			mPointList.clear();
			mSpeedList.clear();
			pointList.clear();
			speedList.clear();

			mPointList.add(new PointF(paramMotionEvent.getX(), paramMotionEvent
					.getY()));
			mSpeedList.add(new Float(0.0F));
			this.mBaseTime = System.currentTimeMillis();
			drawKaku(MotionEvent.ACTION_DOWN);
			invalidate();

			timerUtils.StartTimer();
			break;
		case MotionEvent.ACTION_UP: {
			PointF localPointF = new PointF(paramMotionEvent.getX(),
					paramMotionEvent.getY());
			PointF last = mPointList.get(mPointList.size() - 1);
			// Speed spans from the previous sample to this one over the time since the previous
			// event.
			float speed = getSpeed(localPointF, last,
					System.currentTimeMillis() - mBaseTime);
			mPointList.add(localPointF);
			mSpeedList.add(speed);
			this.mBaseTime = System.currentTimeMillis();
			drawKaku(MotionEvent.ACTION_UP);
			invalidate();

			timerUtils.StartTimer();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			PointF localPointF = new PointF(paramMotionEvent.getX(),
					paramMotionEvent.getY());
			PointF last = mPointList.get(mPointList.size() - 1);
			float speed = getSpeed(localPointF, last,
					System.currentTimeMillis() - mBaseTime);
			mPointList.add(localPointF);
			mSpeedList.add(speed);
			this.mBaseTime = System.currentTimeMillis();
			drawKaku(MotionEvent.ACTION_MOVE);
			invalidate();

			timerUtils.StartTimer();
			break;
		}
		default:
			this.postInvalidate();
			break;
		}
		// Consuming every event keeps the later MOVE and UP events of the gesture coming to this
		// listener.
		return true;
	}

	/**
	 * @param bitName
	 *            目标文件名称
	 */
	public void saveMyBitmap(String bitName) {
		File f = new File(bitName);
		try {
			f.createNewFile();
		} catch (IOException e) {
			Utils.showMsg("在保存图片时出错：" + e.toString());
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		try {
			// PNG is lossless, so the quality value has no effect; any exception here is
			// swallowed.
			ImageTools.saveTempBitmap(this.mPaperBitmap).compress(
					Bitmap.CompressFormat.PNG, 100, fOut);
		} catch (Exception e) {
		}
		// If the stream could not be opened, fOut is null and the NullPointerException from flush
		// and close lands in the generic handlers.
		try {
			fOut.flush();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void setFudeSize(String paramString) {
		// Strips the unit, so "12pt" becomes 12.0; text that is not a number throws
		// NumberFormatException.
		this.mFudeSize = Float.valueOf(paramString.replaceAll("pt", ""))
				.floatValue();
	}

	/**
	 * 选择界面
	 */
	private void showChoose() {
		final String[] items = { "保存至附件", "清空手写板" };
		// The listeners cast the context to HandWriteAct, so this view must be hosted by that
		// activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle("已写满");
		// 单选框选项
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					// Picking an option dismisses the dialog and delegates to the activity: item 0
					// saves with argument 1, item 1 clears the pad.
					public void onClick(DialogInterface dialog, int item) {

						switch (item) {
						case 0:
							dialog.dismiss();
							// 保存到附件
							((HandWriteAct) context).saveImg(1);
							break;
						case 1:
							dialog.dismiss();
							// 清空手写板
							((HandWriteAct) context).clearHw();
							break;
						}
					}
				});
		// 返回
		builder.setNegativeButton("返回",
				new DialogInterface.OnClickListener() {

					// No action; the dialog closes on its own when the button is pressed.
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	// 立即结束计时
	public void stopTimerNow() {
		timerUtils.stopTimerNow();
	}

	/**
	 * 接收TimerUtils结束计时后的消息
	 */
	Handler handler = new Handler() {
		// Built without a Looper, so it binds to the thread that constructed the view and runs
		// TimerUtils messages there rather than on the timer thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Full when at least 64 paths are held and either the insert position has passed
				// 63 or slot 63 is taken; then the pad is only wiped and the user chooses.
				if (((HandWriteAct) context).imagesPath.size() >= 64
						&& (HandWriteAct.curPosition >= 64 || ((HandWriteAct) context).imagesPath
								.get(63) != null)) {
					clearCanvas();
					showChoose();
				} else {
					// The name comes from baseCount, e.g. 5 gives TEMP_IMG_PATH + "5.png"; both
					// counters advance after the insert, so the next idle save gets a new name and
					// slot.
					String imgpath = Setting.TEMP_IMG_PATH
							+ ((HandWriteAct) context).baseCount + ".png";
					// 保存图片并清空画板
					saveMyBitmap(imgpath);
					clearCanvas();
					// 将生成的图片路径加入列表
					((HandWriteAct) context).imagesPath.add(
							HandWriteAct.curPosition, imgpath);
					// 通知数据集改变
					((HandWriteAct) context).adapter.notifyDataSetChanged();
					HandWriteAct.curPosition++;
					((HandWriteAct) context).baseCount++;
				}
			// Case 0 falls through to here, which only breaks.
			default:
				break;
			}
		}
	};

	// 销毁后垃圾回收
	public void sysGc() {
		// After recycling, onDraw recreates the paper bitmap and decodes the brush again.
		if ((this.mPaperBitmap != null) && !mPaperBitmap.isRecycled()) {
			this.mPaperBitmap.recycle();
			System.gc();
		}
		if ((this.brushBitmap != null) && !brushBitmap.isRecycled()) {
			this.brushBitmap.recycle();
			System.gc();
		}
	}
}

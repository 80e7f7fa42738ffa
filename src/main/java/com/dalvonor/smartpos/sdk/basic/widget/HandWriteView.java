/*
 * Captures a handwritten signature on an off-screen bitmap and exports the signed area as JPEG
 * bytes. onTouchEvent feeds touchDown, touchMove and touchUp: moves extend a smoothed Path and a
 * bounding box, touchUp commits the path into cacheBitmap, and onDraw paints the cache plus the
 * live path. onMeasure builds the paint, path and cache through init, and onSizeChanged grows the
 * cache. getCacheBitmap crops the bounding box with a margin, scales it and hands it to getESign,
 * which recycles the cache. An OnSignatureListener must be set before the first move or clear,
 * since both call it without a null check.
 */
package com.dalvonor.smartpos.sdk.basic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.dalvonor.mob.core.log.Cat;
import com.dalvonor.mob.core.log.LogCat;
import com.dalvonor.smartpos.sdk.basic.util.BitmapUtils;
import com.dalvonor.smartpos.sdk.core.payment.cp.common.PayUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * <p>Description: 带签名功能的自定义组件</p>
 */
public class HandWriteView extends View {
	private final static String TAG = HandWriteView.class.getSimpleName();
	// 是否仍需记录首个有效触点坐标
	private boolean whetherShouldRecordXY = true;
	private static final float PAINT_SIZE = 3.5f;

	private static final int IMAGE_MARGIN = 60;

	private static final int HEIGHT = 576;
	private static final int WIDTH = 320;

	private final Context context;
	private Canvas cacheCanvas;
	private Bitmap cacheBitmap;
	private Path path;
	private Paint paint;
	private RectF dirtyRect;
	/**
	 * Current touch point, written by onTouchEvent before each action is handled.
	 */
	private float startX, startY;
	/**
	 * Previous touch point, used as the curve's control point in touchMove.
	 */
	private float clickX, clickY;
	private String signatureCode = null;
	private OnSignatureListener listener;
	/**
	 * Number of move events since the last clear or init; isValid needs at least 3.
	 */
	private long count;
	// 记录签字各方向坐标最小值，最大值
	private float minY = 0;
	private float maxY = 0;
	private float minX = 0;
	private float maxX = 0;

	public HandWriteView(Context context) {
		super(context);
		this.context = context;
	}

	public HandWriteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * 签名压缩
	 * @param b
	 * @return
	 */
	private byte[] getESign(Bitmap... b) {
		// Only b[0] is checked for null; when it is null, no bitmap passed in is recycled.
		Bitmap bitmap = b[0];
		if (null == bitmap) {
			return null;
		}
		Bitmap bitmapTemp = PayUtils.scaleBitmap(bitmap, 800f, 400f);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] content = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			LogCat.e(TAG, e);
		}
		// Every bitmap passed in is recycled after compression, including the view's cacheBitmap
		// when called from getCacheBitmap, so callers must not use them afterwards.
		for (Bitmap bitmapT : b) {
			if (null != bitmapT && !bitmapT.isRecycled()) {
				bitmapT.recycle();
			}
		}
		return content;
	}

	/**
	 * 做简单初始化工作
	 * 
	 * @param canvasWidth
	 * @param canvasHeight
	 */
	private void init(int canvasWidth, int canvasHeight) {
		requestFocus();
		startX = 0f;
		startY = 0f;
		clickX = 0f;
		clickY = 0f;
		count = 0;
		
		DisplayMetrics dis = context.getResources().getDisplayMetrics();
		float scale = dis.density;
		// Stroke width scales with screen density; for example, density 2.0 gives 7 px.
		final float paintSize = scale * PAINT_SIZE;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(paintSize);
		paint.setStyle(Style.STROKE);
		paint.setColor(Color.BLACK);
		paint.setDither(true);
		paint.setFilterBitmap(true);
		paint.setSubpixelText(true);
		paint.setStrokeJoin(Join.ROUND);
		paint.setStrokeCap(Cap.ROUND);

		path = new Path();
		// Runs from onMeasure only while no usable cache bitmap exists, and resets count to 0.
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			cacheBitmap.recycle();
			cacheBitmap = null;
		}
		cacheBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight,
				Bitmap.Config.ARGB_4444);
		cacheCanvas = new Canvas(cacheBitmap);
		dirtyRect = new RectF();

	}

	private int measureHeight(int measureSpec) {
		int specHeight = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// AT_MOST caps the size at 500 px, while EXACTLY and UNSPECIFIED take the spec size, and a
		// result of 0 falls back to 500. For example, AT_MOST 720 gives 500, and UNSPECIFIED 0
		// gives 500.
		switch (specMode) {
		case MeasureSpec.AT_MOST:
			specHeight = Math.min(specSize, specHeight);
			break;
		case MeasureSpec.EXACTLY:
		case MeasureSpec.UNSPECIFIED:
			specHeight = specSize;
			break;
		default:
			break;
		}

		return specHeight > 0 ? specHeight : 500;
	}

	/**
	 * Same rules as measureHeight, applied to the width.
	 */
	private int measureWidth(int measureSpec) {
		int specWidth = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		switch (specMode) {
		case MeasureSpec.AT_MOST:
			specWidth = Math.min(specSize, specWidth);
			break;
		case MeasureSpec.EXACTLY:
		case MeasureSpec.UNSPECIFIED:
			specWidth = specSize;
			break;
		default:
			break;
		}

		return specWidth > 0 ? specWidth : 500;
	}

	private void resetDirtyRect() {
		dirtyRect.left = Math.min(startX, clickX);
		dirtyRect.right = Math.max(startX, clickX);
		dirtyRect.top = Math.min(startY, clickY);
		dirtyRect.bottom = Math.max(startY, clickY);
	}

	/**
	 * 触摸事件起始点
	 * 
	 * @param event
	 */
	private void touchDown(MotionEvent event) {
		// The bounding box is seeded only by the first down inside the view after creation or
		// clear; later downs only start a new subpath.
		if (whetherShouldRecordXY) {
			if (event.getX() > 0 && event.getX() < (float) getWidth()
					&& event.getY() > 0 && event.getY() < (float) getHeight()) {
				minY = event.getY();
				maxY = event.getY();
				minX = event.getX();
				maxX = event.getX();
				whetherShouldRecordXY = false;
			}
		}
		// Setting the previous point to the down point makes the stroke's first quadTo start where
		// the finger landed.
		clickX = startX;
		clickY = startY;
		path.moveTo(startX, startY);
	}

	/**
	 * 触摸事件移动点
	 * 
	 * @param event
	 */
	private void touchMove(MotionEvent event) {
		// Points at or beyond the view edges never extend the box, so getCacheBitmap crops only to
		// what was drawn inside the view.
		if (event.getY() < minY && event.getY() > 0) {
			minY = event.getY();
		}
		if (event.getY() > maxY && event.getY() < (float) getHeight()) {
			maxY = event.getY();
		}
		if (event.getX() < minX && event.getX() > 0) {
			minX = event.getX();
		}
		if (event.getX() > maxX && event.getX() < (float) getWidth()) {
			maxX = event.getX();
		}
		
		// Curves to the midpoint of the previous and current points, using the previous point as
		// control. For example, previous (10,10) and current (20,30) give quadTo(10,10,15,20).
		path.quadTo(clickX, clickY, (startX + clickX) / 2.0f, (startY + clickY) / 2.0f);
		count++;
		resetDirtyRect();
		clickX = startX;
		clickY = startY;
		listener.OnSignInput(isValid());
		invalidate();
	}

	/**
	 * 触摸事件抬起点
	 * 
	 * @param event
	 */
	private void touchUp(MotionEvent event) {
		if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
			// Commits the finished stroke into the cache so it survives path.reset, and onDraw
			// then shows it from cacheBitmap.
			cacheCanvas.drawPath(path, paint);
		}
		path.reset();
	}

	/**
	 * 清除，重置Canvas
	 */
	public void clear() {
		// Needs init to have run, since path is created there. The listener is told false only
		// when a cache canvas exists.
		count = 0;
		whetherShouldRecordXY = true;
		minX = minY = maxX = maxY = 0;
		path.reset();
		path.moveTo(startX, startY);

		// pixel with alpha - 0 = all cleared.
		if (null != cacheCanvas && null != cacheBitmap
				&& !cacheBitmap.isRecycled()) {
			cacheBitmap.eraseColor(0);
		}
		if (null != cacheCanvas) {
			if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
				cacheCanvas.drawColor(Color.TRANSPARENT);
			}
			drawSignatureCode();
			invalidate();
			listener.OnSignInput(false);
		}
	}

	public void drawSignatureCode() {
	}

	/**
	 * 将签名区域裁剪、缩放后压缩为JPEG字节
	 */
	public byte[] getCacheBitmap() {
		// A stroke still in progress is committed first so it is part of the export.
		if (!path.isEmpty()) {
			cacheCanvas.drawPath(path, paint);
			path.reset();
		}
		if (null != cacheBitmap && !cacheBitmap.isRecycled()) {
			int cacheBitmapWidth = cacheBitmap.getWidth();
			int cacheBitmapHeight = cacheBitmap.getHeight();
			// 处理left
			int left;
			// The crop is the bounding box widened by 60 px on each side and clamped to the
			// bitmap. For example, minX 100 and maxX 300 on a 480-wide cache give left 40 and
			// right 360. With nothing drawn the box stays at 0, so the crop is 60 by 60.
			if ((minX - 60) < 0) {
				left = 0;
			} else {
				left = (int) minX - 60;
			}
			// 处理top
			int top;
			if ((minY - 60) < 0) {
				top = 0;
			} else {
				top = (int) minY - 60;
			}
			// 处理bottom
			int bottom;
			if ((maxY + 60) > cacheBitmapHeight) {
				bottom = cacheBitmapHeight;
			} else {
				bottom = (int) maxY + 60;
			}
			// 处理right
			int right;
			if ((maxX + 60) > cacheBitmapWidth) {
				right = cacheBitmapWidth;
			} else {
				right = (int) maxX + 60;
			}

            Bitmap bm = Bitmap.createBitmap(cacheBitmap, left, top, right - left, bottom - top);

			// 图片压缩
			Bitmap subBitmap = BitmapUtils.scaleBitmap(bm, WIDTH, HEIGHT, true);
			if (null == subBitmap) {
				return null;
			}
			Cat.t("CLIENT_BIZ").d("width: %s  height: %s ", subBitmap.getWidth(), subBitmap.getHeight());
			final Bitmap bitmap = Bitmap.createBitmap(subBitmap.getWidth(),
					subBitmap.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas cache2BitmapCanvas = new Canvas(bitmap);
			// The cache is transparent outside the strokes, so the image is flattened onto white
			// before getESign encodes it as JPEG, which stores no alpha.
			cache2BitmapCanvas.drawColor(Color.WHITE);
			cache2BitmapCanvas.drawBitmap(subBitmap, 0, 0, new Paint());
			// After this call the cache is recycled, so the strokes are no longer drawn. A new
			// cache is made only when onMeasure runs init again.
			return getESign(bitmap, subBitmap, bm, cacheBitmap);
		} else {
			return null;
		}
	}

	/**
	 * 取得签名校验码
	 * 
	 * @return signatureCode
	 */
	public String getSignatureCode() {
		return signatureCode;
	}

	/**
	 * 至少绘制了3个连续的点会被认定为有效
	 * 
	 * @return
	 */
	public boolean isValid() {
		if (count >= 3) {
			return true;
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMeasure = measureWidth(widthMeasureSpec);
		int heightMeasure = measureHeight(heightMeasureSpec);

		setMeasuredDimension(widthMeasure, heightMeasure);
		// init runs only when there is no usable cache, so remeasuring keeps the drawn strokes.
		if (cacheBitmap == null || cacheBitmap.isRecycled()) {
			init(widthMeasure, heightMeasure);
		}
	}

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int cacheBitmapWidth = 0;
        int cacheBitmapHeight = 0;
        if (cacheBitmap != null) {
            cacheBitmapWidth = cacheBitmap.getWidth();
        }
        if (cacheBitmap != null) {
            cacheBitmapHeight = cacheBitmap.getHeight();
        }
        // The new cache takes the larger of the old and new sizes and copies the old content, so
        // shrinking never drops strokes. For example, a 500x500 cache and a 400x600 view give a
        // 500x600 cache.
        Bitmap newBitmap = Bitmap.createBitmap(
                Math.max(cacheBitmapWidth, w),
                Math.max(cacheBitmapHeight, h),
                Bitmap.Config.ARGB_4444);
        Canvas newCanvas = new Canvas();
        newCanvas.setBitmap(newBitmap);
        if (cacheBitmap != null) {
            newCanvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
            cacheBitmap = null;
        }
        cacheBitmap = newBitmap;
        cacheCanvas = newCanvas;
    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		startX = event.getX();
		startY = event.getY();
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			break;

		case MotionEvent.ACTION_MOVE:
			touchMove(event);
			break;

		case MotionEvent.ACTION_UP:
			touchUp(event);
			break;

		// Other actions, such as cancel, go to View's default handling and skip performClick.
		default:
			return super.onTouchEvent(event);
		}
		// Each down, move and up is reported as a click and consumed.
		performClick();
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	public void setOnSignListener(OnSignatureListener listener) {
		this.listener = listener;
	}

	/**
	 * 签名校验码
	 * @param signatureCode
	 */
	public void setSignatureCode(String signatureCode) {
		this.signatureCode = signatureCode;
	}

	/**
	 * 反馈给SignatureActivity输入是否有效
	 */
	public interface OnSignatureListener {
		void OnSignInput(boolean isInputValid);
	}
}

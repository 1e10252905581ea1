/*
 * One Matrix maps the bitmap onto the view, and it is the only state the gestures change. fit()
 * resets it whenever the bitmap or the view size changes, pans and pinches post onto it, and
 * cover() corrects every such change before redraw. clip() inverts the same matrix, so it needs a
 * bitmap set and the view laid out.
 */
package com.daltedor.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;

/**
 * Crops an avatar: the picture is moved with one finger and zoomed with two under a square frame,
 * always covering it; clip() returns the framed square of the picture.
 */
public class ClipImageLayout extends FrameLayout {
	private final Matrix matrix = new Matrix();
	private final RectF frame = new RectF();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ScaleGestureDetector scaleDetector;
	private Bitmap bitmap;
	private float lastX, lastY;

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw unless this is cleared, and the picture and the frame are drawn
		// there.
		setWillNotDraw(false);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(),
						detector.getFocusY());
				cover();
				return true;
			}
		});
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		fit();
	}

	/** The framed square of the picture, in the picture's own pixels. */
	public Bitmap clip() {
		Matrix inverse = new Matrix();
		matrix.invert(inverse);
		RectF src = new RectF(frame);
		inverse.mapRect(src);
		// Example: in a 1000x1000 view the frame is (100,100)-(900,900). A 300x200 picture is
		// fitted with scale 4 and offset (-100,100). The inverse maps the frame to
		// (50,0)-(250,200), so x=50, y=0 and side = min(200, min(250, 200)) = 200.
		int x = Math.max(0, Math.round(src.left));
		int y = Math.max(0, Math.round(src.top));
		int side = Math.min(Math.round(src.width()), Math.min(bitmap.getWidth() - x, bitmap.getHeight() - y));
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The frame is a centred square of 80% of the shorter side: a 1000x1600 view gives side
		// 800 and frame (100,400)-(900,1200).
		float side = Math.min(w, h) * 0.8f;
		frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		fit();
	}

	/** Centres the picture on the frame, just covering it. */
	private void fit() {
		if (bitmap == null || frame.isEmpty()) {
			return;
		}
		// The larger ratio makes both scaled sides at least the frame's. The translation then puts
		// the scaled centre on the frame's centre.
		float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
				frame.centerY() - bitmap.getHeight() * scale / 2);
		invalidate();
	}

	/** Keeps the frame inside the picture after a move or a zoom. */
	private void cover() {
		RectF shown = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(shown);
		if (shown.width() < frame.width()) {
			float scale = frame.width() / shown.width();
			matrix.postScale(scale, scale, frame.centerX(), frame.centerY());
			shown.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(shown);
		}
		// dx is positive when the picture's left edge sits right of the frame's left edge, and
		// negative when its right edge sits left of the frame's right edge. Shifting by -dx brings
		// that edge back to the frame. Example: a left edge at 120 with the frame at 100 gives dx
		// 20, so the picture moves 20 left.
		float dx = Math.max(0, shown.left - frame.left) + Math.min(0, shown.right - frame.right);
		float dy = Math.max(0, shown.top - frame.top) + Math.min(0, shown.bottom - frame.bottom);
		matrix.postTranslate(-dx, -dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		scaleDetector.onTouchEvent(event);
		if (event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			cover();
		}
		// Kept on every event, down included, so the first move's delta is measured from where the
		// finger went down.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		canvas.drawBitmap(bitmap, matrix, null);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
		canvas.drawRect(frame, paint);
	}
}

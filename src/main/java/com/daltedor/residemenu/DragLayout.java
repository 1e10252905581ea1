/*
 * ViewDragHelper slides the content child horizontally between 0 and range, which is 70% of the
 * width. Its callbacks store the position in left and report it to the DragListener as a fraction.
 * onLayout re-places the content at left after the normal layout. When no drag is running,
 * onLayout takes left from opened, which open(), close() and a released drag set.
 */
package com.daltedor.residemenu;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The drawer: child 0 is the menu behind, child 1 the content in front, which slides right to
 * show the menu. open() and close() always work; setIsSilde only turns dragging by touch on or off.
 */
public class DragLayout extends FrameLayout {

	public interface DragListener {
		void onOpen();

		void onClose();

		void onDrag(float percent);
	}

	private final ViewDragHelper dragHelper;
	private DragListener dragListener;
	private View content;
	private int range;
	private int left;
	private boolean opened;
	private boolean isSilde = true;

	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
			@Override
			public boolean tryCaptureView(View child, int pointerId) {
				// Only the content child can be picked up, and only while sliding is on.
				return isSilde && child == content;
			}

			@Override
			public int getViewHorizontalDragRange(View child) {
				return range;
			}

			@Override
			public int clampViewPositionHorizontal(View child, int x, int dx) {
				return Math.max(0, Math.min(x, range));
			}

			@Override
			public void onViewPositionChanged(View changedView, int x, int y, int dx, int dy) {
				left = x;
				if (dragListener != null && range > 0) {
					// 0 is closed and 1 fully open: x 350 of a 700 range reports 0.5.
					dragListener.onDrag(x / (float) range);
				}
			}

			@Override
			public void onViewReleased(View releasedChild, float xvel, float yvel) {
				// A rightward fling opens and any leftward one closes. A release without speed
				// opens only past half the range: with range 700, stopping at 360 opens and
				// stopping at 350 closes.
				if (xvel > 0 || (xvel == 0 && left > range / 2)) {
					open();
				} else {
					close();
				}
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs two children, because content is used without a null check in onLayout
		// and move.
		content = getChildAt(1);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		range = (int) (getWidth() * 0.7f);
		if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
			left = opened ? range : 0;
		}
		content.layout(left, 0, left + content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isSilde && dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isSilde) {
			return super.onTouchEvent(event);
		}
		dragHelper.processTouchEvent(event);
		return true;
	}

	public void setDragListener(DragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setIsSilde(boolean isSilde) {
		this.isSilde = isSilde;
	}

	public boolean isOpened() {
		return opened;
	}

	public void open() {
		move(true);
		if (dragListener != null) {
			dragListener.onOpen();
		}
	}

	public void close() {
		move(false);
		if (dragListener != null) {
			dragListener.onClose();
		}
	}

	private void move(boolean open) {
		opened = open;
		left = open ? range : 0;
		// Moves the content at once, with no animation. open() and close() notify the listener
		// even when the state was already the same.
		content.offsetLeftAndRight(left - content.getLeft());
		requestLayout();
	}
}

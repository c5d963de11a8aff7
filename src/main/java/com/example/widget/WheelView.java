/*
 * Draws its rows itself instead of holding child views. onDraw asks the adapter for the rows
 * around currentItem, reusing one cached view per row slot, and shifts them by offset. Touch moves
 * feed scrollBy, which turns offset into an item change every half row. A fling runs the Scroller,
 * and computeScroll feeds each of its steps to scrollBy. When a fling or a slow release ends,
 * settle scrolls offset back to 0. setCurrentItem jumps with no animation and cancels any scroll
 * in progress.
 */
package com.example.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.example.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel: shows visibleItems rows of its adapter with the current item in the middle
 * band. Dragging or flinging moves it; when it stops it settles on the nearest item. A disabled
 * wheel does not scroll.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	/** Pixels the rows are moved off the current item; positive means moved down. */
	private int offset = 0;
	/**
	 * onLayout sets this to the view height divided by visibleItems. It is 0 until the first
	 * layout, and while it is 0 onTouchEvent ignores touches.
	 */
	private int itemHeight = 0;
	/**
	 * Holds one reusable row view per slot. It is reset to empty when the adapter changes, so rows
	 * from the old adapter are never refilled.
	 */
	private View[] itemViews = new View[0];
	private Scroller scroller;
	private int lastScrollY;
	/**
	 * True while settle's scroll runs. Its steps change offset directly instead of going through
	 * scrollBy, so the current item cannot change during the settle.
	 */
	private boolean settling;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	private Paint bandPaint = new Paint();
	private Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		bandPaint.setColor(0x2200A0E9);
		linePaint.setColor(0xFF00A0E9);
		linePaint.setStrokeWidth(2);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews = new View[0];
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		scroller.forceFinished(true);
		offset = 0;
		// Clamped to 0..count-1. With no adapter or no items, count-1 is -1 and the result is 0.
		currentItem = Math.max(0, Math.min(index, count - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** The adapter's view for index, reused in row slot, measured and laid out. */
	private View getItemView(int index, int slot, int width, int heightSpec) {
		// onDraw uses slots 0 to 2*(visibleItems/2+1), and visibleItems + 3 covers that for both
		// odd and even counts. For example, 5 rows use slots 0..6 of 8.
		if (itemViews.length != visibleItems + 3) {
			itemViews = new View[visibleItems + 3];
		}
		// The adapter gets the slot's old view to refill. For an index out of range it may return
		// null, which callers skip.
		View v = viewAdapter.getItem(index, itemViews[slot], null);
		itemViews[slot] = v;
		if (v != null) {
			v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		return v;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Falls back to a 40dp row when the adapter has no items or its row measures 0 high.
		int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Row 0, measured with no height limit, sets every row's height. It borrows slot 0,
			// which onDraw overwrites later.
			View v = getItemView(0, 0, width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			if (v != null && v.getMeasuredHeight() > 0) {
				rowHeight = v.getMeasuredHeight();
			}
		}
		// Asks for exactly visibleItems rows, but the parent's spec can still give a different
		// height.
		int height = resolveSize(rowHeight * visibleItems, heightMeasureSpec);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Whatever height is given is split evenly, so 500 px with 5 items gives 100 px rows. Both
		// divisions are kept above 0.
		itemHeight = Math.max(1, (bottom - top) / Math.max(1, visibleItems));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The top of the middle band. The current item is drawn here when offset is 0.
		int top = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, top, getWidth(), top + itemHeight, bandPaint);
		if (viewAdapter != null) {
			// One extra row on each side, so rows sliding in during a scroll are already drawn.
			// With 5 visible rows, i runs from -3 to 3.
			int half = visibleItems / 2 + 1;
			int count = viewAdapter.getItemsCount();
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (index < 0 || index >= count) {
					continue;
				}
				View v = getItemView(index, i + half, getWidth(),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				if (v == null) {
					continue;
				}
				canvas.save();
				// Row i sits i rows away from the middle band, plus the scroll offset.
				canvas.translate(0, top + i * itemHeight + offset);
				v.draw(canvas);
				canvas.restore();
			}
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	/** Moves the rows by dy pixels, changing the current item each time half a row is passed. */
	private void scrollBy(int dy) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		offset += dy;
		// An offset past half a row means the previous item is now nearer the middle. For example,
		// with itemHeight 100 an offset of 130 becomes the previous item with offset 30.
		while (offset > itemHeight / 2 && currentItem > 0) {
			currentItem--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2 && currentItem < count - 1) {
			currentItem++;
			offset += itemHeight;
		}
		// Past either end the rows move at most half a row.
		offset = Math.max(-itemHeight / 2, Math.min(offset, itemHeight / 2));
		invalidate();
	}

	/** Scrolls back to put the current item exactly in the middle band. */
	private void settle() {
		settling = true;
		lastScrollY = 0;
		// Scrolls by -offset over 200 ms. computeScroll adds each step to offset, which brings it
		// to 0.
		scroller.startScroll(0, 0, 0, -offset, 200);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled, with no adapter, or before layout lets the parent take
		// the touch.
		if (!isEnabled() || viewAdapter == null || itemHeight == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			// Keeps a scrolling parent from taking over the drag once it has started here.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger down gives a positive dy, which moves the rows down toward earlier
			// items.
			scrollBy((int) (event.getY() - lastTouchY));
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				settling = false;
				lastScrollY = 0;
				// The fling starts at 0 with near-unbounded limits, so only the distance matters.
				// scrollBy keeps the item within bounds.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			if (settling) {
				// lastScrollY holds the previous scroller position, so each step applies only the
				// change since then.
				offset += y - lastScrollY;
			} else {
				scrollBy(y - lastScrollY);
			}
			lastScrollY = y;
			// When a fling ends, settle starts a new scroll. That scroll's own end starts no
			// further settle, because settling is true.
			if (scroller.isFinished() && !settling) {
				settle();
			}
			postInvalidate();
		}
	}
}

/*
 * Positions children by index alone, so child order is grid order, and onMeasure and onLayout
 * share cellSize so each cell is a third of the inner width. One gesture runs through shared
 * fields. ACTION_DOWN records the point and the child under it and posts longPress, and a move
 * past the touch slop cancels that post. startDrag marks the child as dragged, and later moves
 * translate it. drop then undoes the visual changes and reorders or hands off the child.
 * positionInterface is static, so the last one set serves every instance of this view.
 */
package com.example.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lays its children out in a grid of square cells, three to a row, below a free strip at the
 * top. A tap reports the child's index to the item click listener. A long press picks the child
 * up: it follows the finger, and dropping it on another cell moves it to that index
 * (onRearrange). The top strip (and anything above the grid) is the delete area: dragging over it
 * calls prepareRemovePositionCallback, leaving it cancelRemovePositionCallback, and dropping there
 * removePositionCallback(index); the receiver removes the child itself. Any other drop calls
 * removePositionCallback(-1), after onRearrange.
 */
public class DraggableGridView extends ViewGroup {
	public interface PositionInterface {
		public void removePositionCallback(int position);

		public void prepareRemovePositionCallback(int selectPos);

		public void cancelRemovePositionCallback(int selectPos);

		public void startOnRearrangeCallback();
	}

	private final static int COLUMNS = 3;
	/**
	 * Null until setPositionInterface is called; every use checks for null, so the grid also works
	 * without one.
	 */
	private static PositionInterface positionInterface;
	private OnRearrangeListener onRearrangeListener;
	private AdapterView.OnItemClickListener onItemClickListener;
	/** Height of the top strip kept free of cells: the delete area. */
	private int deleteZone;
	private int touchSlop;
	private float downX, downY;
	/**
	 * -1 means none. downIndex is the child under the last ACTION_DOWN, and dragged != -1 is what
	 * marks a drag as running.
	 */
	private int downIndex = -1, dragged = -1;
	/**
	 * moved turns true once the finger leaves the slop. overDelete remembers the last side of the
	 * delete line, so the prepare and cancel callbacks fire only on a crossing.
	 */
	private boolean moved, overDelete;
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels; on a density 2.0 screen the strip is 120 px high.
		deleteZone = (int) (60 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public static void setPositionInterface(PositionInterface positionInterface) {
		DraggableGridView.positionInterface = positionInterface;
	}

	public void setOnRearrangeListener(OnRearrangeListener onRearrangeListener) {
		this.onRearrangeListener = onRearrangeListener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Example: width 300 with no padding gives 100 px cells, and 7 children need (7 + 2) / 3 =
		// 3 rows, so the wanted height is deleteZone + 300.
		int cell = cellSize(width);
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
		int height = getPaddingTop() + deleteZone + rows * cell + getPaddingBottom();
		// resolveSize lets an EXACTLY or AT_MOST parent cap the height that was computed.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Index 4 lands in column 1 of row 1: left is paddingLeft + cell, top is paddingTop +
			// deleteZone + cell.
			int left = getPaddingLeft() + (i % COLUMNS) * cell;
			int top = getPaddingTop() + deleteZone + (i / COLUMNS) * cell;
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	/** The grid handles every touch itself; its children only show icons. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			moved = false;
			// -1 when the press is in the delete strip or on an empty cell; such a press neither
			// clicks nor starts a drag.
			downIndex = indexAt(x, y);
			if (downIndex != -1) {
				// The drag starts only if no UP, CANCEL or large move removes this post before the
				// long-press timeout.
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// After this the long press is off for the gesture, but a drag that already started
			// keeps following the finger.
			if (!moved && Math.hypot(x - downX, y - downY) > touchSlop) {
				moved = true;
				removeCallbacks(longPress);
			}
			if (dragged != -1) {
				View child = getChildAt(dragged);
				// The offset from the down point moves the child with the finger. Its layout slot
				// stays the same, so the other cells do not move until the drop.
				child.setTranslationX(x - downX);
				child.setTranslationY(y - downY);
				// The test uses the finger's y, not the child's bounds, so any point above the
				// first row, even above this view, counts as the delete area.
				boolean over = y < getPaddingTop() + deleteZone;
				if (over != overDelete && positionInterface != null) {
					if (over) {
						positionInterface.prepareRemovePositionCallback(dragged);
					} else {
						positionInterface.cancelRemovePositionCallback(dragged);
					}
				}
				overDelete = over;
			}
			break;
		case MotionEvent.ACTION_UP:
			removeCallbacks(longPress);
			if (dragged != -1) {
				// indexAt gives -1 for an empty cell or a point outside the grid, which leaves the
				// order unchanged.
				drop(overDelete, indexAt(x, y));
			} else if (!moved && downIndex != -1 && onItemClickListener != null) {
				// The parent is passed as null and the id equals the index, so listeners can rely
				// on only the view and the position.
				onItemClickListener.onItemClick(null, getChildAt(downIndex), downIndex, downIndex);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragged != -1) {
				// A cancelled drag never deletes or moves the child, but the receiver still gets
				// removePositionCallback(-1).
				drop(false, -1);
			}
			break;
		}
		return true;
	}

	private void startDrag() {
		// Guards against the child being removed between the down and the timeout.
		if (downIndex == -1 || downIndex >= getChildCount()) {
			return;
		}
		dragged = downIndex;
		overDelete = false;
		if (getParent() != null) {
			// Keeps a scrolling parent from taking the move events away in the middle of a drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		View child = getChildAt(dragged);
		child.setAlpha(0.6f);
		child.setScaleX(1.2f);
		child.setScaleY(1.2f);
		if (positionInterface != null) {
			positionInterface.startOnRearrangeCallback();
		}
	}

	private void drop(boolean delete, int target) {
		int from = dragged;
		View child = getChildAt(from);
		// Cleared before any callback, so a callback that adds or removes children meets no
		// running drag.
		dragged = -1;
		overDelete = false;
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setAlpha(1f);
		child.setScaleX(1f);
		child.setScaleY(1f);
		if (delete) {
			if (positionInterface != null) {
				// No onRearrange and no removePositionCallback(-1) follows a delete; the child
				// stays until the receiver removes it.
				positionInterface.removePositionCallback(from);
			}
			return;
		}
		if (target != -1 && target != from) {
			// Removing and re-adding at target shifts the children in between by one. For example,
			// dragging index 0 onto index 2 turns A, B, C into B, C, A, and the listener gets
			// onRearrange(0, 2).
			removeViewAt(from);
			addView(child, target);
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, target);
			}
		}
		if (positionInterface != null) {
			positionInterface.removePositionCallback(-1);
		}
	}

	private int cellSize(int width) {
		// Integer division: up to two leftover pixels stay empty at the right edge.
		return (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
	}

	/** The index of the child whose cell holds this point, or -1. */
	private int indexAt(float x, float y) {
		int cell = cellSize(getWidth());
		float top = getPaddingTop() + deleteZone;
		// Points left of the padding or above the first row give no cell, and so does a grid not
		// yet laid out, where the width gives cell 0.
		if (cell <= 0 || x < getPaddingLeft() || y < top) {
			return -1;
		}
		int col = (int) ((x - getPaddingLeft()) / cell);
		// Example: cell 100 and top 120, so the point (250, 330) is in column 2 and row 2, giving
		// index 8.
		int i = (int) ((y - top) / cell) * COLUMNS + col;
		// col 3 or more is right padding or leftover width, and an index past the count is an
		// empty cell in the last row.
		return col < COLUMNS && i < getChildCount() ? i : -1;
	}
}

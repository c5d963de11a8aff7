/*
 * onInterceptTouchEvent records each ACTION_DOWN point, row and front view. checkSwipe, called
 * from both intercept and onTouchEvent, decides on the first clear move whether the gesture
 * scrolls the list or swipes that row. Once swiping, onTouchEvent moves the front view within the
 * allowed range, and on release it opens, dismisses or closes the row. open, closeAnimate and
 * dismiss keep openPosition, openTranslation and MainActivity.Choose in step, and layoutChildren
 * applies that state to recycled row views. moveFront animates or places a front view, and
 * showBack keeps each back view visible only while its front is moved away.
 */
package com.example.ui;

import DalneZa.smartwifi.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.view.MainActivity;

/**
 * A ListView whose rows slide sideways. Each row holds a front view over a back view (ids
 * swipeFrontView/swipeBackView, by default R.id.front and R.id.back). A horizontal swipe moves
 * the front view by the offset of that side and so reveals the back view; one row is open at a
 * time and MainActivity.Choose holds its adapter position (-1 when none is open).
 * closeAnimate and dismiss take adapter positions and onDismiss receives them. The other listener
 * events receive list positions, which count header rows.
 */
public class SwipeListView extends ListView {
	public final static int SWIPE_MODE_DEFAULT = -1;
	public final static int SWIPE_MODE_NONE = 0;
	public final static int SWIPE_MODE_BOTH = 1;
	public final static int SWIPE_MODE_RIGHT = 2;
	public final static int SWIPE_MODE_LEFT = 3;
	/** Opens the row on its back view. */
	public final static int SWIPE_ACTION_REVEAL = 0;
	/** Removes the row through dismiss(). */
	public final static int SWIPE_ACTION_DISMISS = 1;
	/** Not supported: acts as REVEAL. */
	public final static int SWIPE_ACTION_CHOICE = 2;

	/**
	 * Used for every row whose listener answers SWIPE_MODE_DEFAULT, or when there is no listener.
	 */
	private int swipeMode = SWIPE_MODE_BOTH;
	private int swipeActionLeft = SWIPE_ACTION_REVEAL, swipeActionRight = SWIPE_ACTION_REVEAL;
	/**
	 * 0 means the full front width; see distance().
	 */
	private float offsetLeft = 0, offsetRight = 0;
	/**
	 * 0 makes fronts jump into place with no animation.
	 */
	private long animationTime = 0;
	private boolean openOnLongPress = true, closeAllItemsWhenMoveList = true;
	/**
	 * Resource ids looked up inside each row view.
	 */
	private int frontId, backId;
	private SwipeListViewListener listener;

	private int touchSlop;
	private float downX, downY, startTranslation;
	private int downPosition = INVALID_POSITION;
	private View downFront;
	/**
	 * Package-private so MyListView can tell a row swipe from a pull. It is true from checkSwipe's
	 * acceptance until the UP or CANCEL.
	 */
	boolean swiping;
	/**
	 * Set when the gesture turns out to be a vertical scroll or a sideways move the row may not
	 * follow; no swipe can start again before the next down.
	 */
	private boolean scrolling;
	/** Adapter position of the open row, -1 when none; openTranslation is where its front sits. */
	private int openPosition = -1;
	/**
	 * Negative for a row opened to the left, positive for one opened to the right; the sign is how
	 * onClosed and onStartClose learn the side.
	 */
	private float openTranslation;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		swipeActionRight = a.getInt(R.styleable.SwipeListView_swipeActionRight, SWIPE_ACTION_REVEAL);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		offsetRight = a.getDimension(R.styleable.SwipeListView_swipeOffsetRight, 0);
		animationTime = a.getInteger(R.styleable.SwipeListView_swipeAnimationTime, 0);
		openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		closeAllItemsWhenMoveList = a.getBoolean(R.styleable.SwipeListView_swipeCloseAllItemsWhenMoveList, true);
		frontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		backId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, R.id.back);
		// The TypedArray goes back to the framework here and must not be read after this.
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// An outside call to setOnItemLongClickListener replaces this handler and so turns off
		// opening on long press.
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// List position to adapter position: with one header, list position 3 is adapter
				// row 2.
				int p = position - getHeaderViewsCount();
				// Returning false lets the long click go on unhandled when long-press opening is
				// off or the row has no front view.
				if (!openOnLongPress || view.findViewById(frontId) == null) {
					return false;
				}
				if (p == openPosition) {
					closeAnimate(p);
				} else {
					int mode = modeOf(p);
					if (mode != SWIPE_MODE_NONE) {
						// With no row open this only resets Choose, and open() sets it again right
						// after.
						closeAnimate(openPosition);
						// A long press opens to the right only for a right-only row; BOTH and LEFT
						// rows open to the left.
						open(p, view.findViewById(frontId), mode == SWIPE_MODE_RIGHT);
					}
				}
				return true;
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		this.listener = listener;
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	/** How far, in pixels, a row's front view moves when the row opens to the left. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** 0 moves the rows without animation. */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	/** Slides the open row at this adapter position back; with no row open it clears a stale Choose. */
	public void closeAnimate(int position) {
		// The -1 check makes closeAnimate(openPosition) with nothing open do nothing but reset
		// Choose.
		if (position != -1 && position == openPosition) {
			// The state changes first: hiding the back view can move the focus and so lay the
			// rows out at once.
			openPosition = -1;
			// A row off screen has no view, and layoutChildren puts its front at 0 when it scrolls
			// back in.
			View front = frontAt(position + getHeaderViewsCount());
			if (front != null) {
				moveFront(front, 0);
			}
			if (listener != null) {
				// The side comes from openTranslation, which still holds the value it had while
				// the row was open.
				listener.onClosed(position + getHeaderViewsCount(), openTranslation > 0);
			}
		}
		// Also runs when some other position was passed while a row stays open; Choose then keeps
		// pointing at the open row.
		if (openPosition == -1) {
			MainActivity.Choose = -1;
		}
	}

	/** Closes every row at once and asks the listener to remove the row at this adapter position. */
	public void dismiss(int position) {
		// Every row closes without animation, so the listener's removal meets no sliding fronts.
		openPosition = -1;
		MainActivity.Choose = -1;
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(frontId);
			if (front != null) {
				placeFront(front, 0);
			}
		}
		if (listener != null) {
			// The array holds one adapter position; no row is removed here.
			listener.onDismiss(new int[] { position });
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			scrolling = false;
			// INVALID_POSITION when the press is below the rows; frontAt then gives null and no
			// swipe can start.
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = frontAt(downPosition);
			break;
		case MotionEvent.ACTION_MOVE:
			if (checkSwipe(ev)) {
				// Taking the gesture here sends a CANCEL to the row child and the rest of the
				// gesture to onTouchEvent.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!swiping) {
			// Moves that reach the list directly, such as when no child took the down, are checked
			// here too.
			if (action == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
				return true;
			}
			return super.onTouchEvent(ev);
		}
		// Adapter position; downPosition still counts the headers.
		int p = downPosition - getHeaderViewsCount();
		if (action == MotionEvent.ACTION_MOVE) {
			// An open row may always slide back; otherwise only the sides the mode allows.
			int mode = modeOf(p);
			// Example: a closed row in mode RIGHT gets min 0 and max equal to the right distance,
			// so a left drag stops at 0. A row already open keeps the side it opened on whatever
			// its mode.
			float min = mode == SWIPE_MODE_LEFT || mode == SWIPE_MODE_BOTH || startTranslation < 0 ? -distance(downFront, false) : 0;
			float max = mode == SWIPE_MODE_RIGHT || mode == SWIPE_MODE_BOTH || startTranslation > 0 ? distance(downFront, true) : 0;
			// The front follows the finger from where it sat when the swipe began, clamped to the
			// range from min to max.
			float x = Math.max(min, Math.min(max, startTranslation + ev.getX() - downX));
			downFront.setTranslationX(x);
			if (listener != null) {
				listener.onMove(downPosition, x);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			swiping = false;
			float x = downFront.getTranslationX();
			boolean release = action == MotionEvent.ACTION_UP;
			// Past half the distance counts: with offsetLeft 200, a drag beyond -100 opens or
			// dismisses, and anything less falls back.
			if (release && x < 0 && -x > distance(downFront, false) / 2) {
				if (swipeActionLeft == SWIPE_ACTION_DISMISS) {
					dismiss(p);
				} else {
					open(p, downFront, false);
				}
			} else if (release && x > 0 && x > distance(downFront, true) / 2) {
				if (swipeActionRight == SWIPE_ACTION_DISMISS) {
					dismiss(p);
				} else {
					open(p, downFront, true);
				}
			} else if (p == openPosition) {
				// A CANCEL or short swipe closes an open row, and a closed one springs back to 0
				// below without any state or listener change.
				closeAnimate(p);
			} else {
				moveFront(downFront, 0);
			}
		}
		return true;
	}

	/** Tells apart a tap on the front view from one on the revealed back view. */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Only rows with a front view, and only when a listener is set, are split into front and
		// back taps.
		View front = view.findViewById(frontId);
		if (front != null && listener != null) {
			int[] frontLocation = new int[2], listLocation = new int[2];
			front.getLocationInWindow(frontLocation);
			getLocationInWindow(listLocation);
			// downX is in list coordinates, and the two window locations turn it into an x inside
			// the front, translation included. For example, a 600 px front slid to -200 with a tap
			// at list x 500 gives 700, outside the front, so the listener gets onClickBackView.
			float x = downX + listLocation[0] - frontLocation[0];
			if (x >= 0 && x < front.getWidth()) {
				listener.onClickFrontView(position);
			} else if (view.findViewById(backId) != null) {
				listener.onClickBackView(position);
			}
		}
		// The normal item click follows in every case.
		return super.performItemClick(view, position, id);
	}

	/** Puts every visible front view where the open state says, as recycled rows change position. */
	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		for (int i = 0; i < getChildCount(); i++) {
			View front = getChildAt(i).findViewById(frontId);
			// The front under the finger is skipped mid-swipe, so a layout pass does not snap it
			// back.
			if (front != null && !(swiping && front == downFront)) {
				// Child i shows list position firstVisible + i, turned here into an adapter
				// position.
				int p = getFirstVisiblePosition() + i - getHeaderViewsCount();
				float x = p == openPosition ? openTranslation : 0;
				// Only fronts out of place are moved, which also cancels any slide on them; the
				// rest just get their back view's visibility set.
				if (front.getTranslationX() != x) {
					placeFront(front, x);
				} else {
					showBack(front, x != 0);
				}
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Forgets the open row, so Choose does not point at a row of a list that is no longer
		// shown.
		if (openPosition != -1) {
			openPosition = -1;
			MainActivity.Choose = -1;
		}
		super.onDetachedFromWindow();
	}

	/** Starts a swipe once the finger moved sideways past the slop over a row that may move that way. */
	private boolean checkSwipe(MotionEvent ev) {
		// Once decided, the answer stays the same for the rest of the gesture.
		if (swiping || scrolling) {
			return swiping;
		}
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		// Vertical wins ties: with a slop of 16, dx 20 and dy 20 count as a scroll.
		if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx)) {
			scrolling = true;
			if (closeAllItemsWhenMoveList) {
				closeAnimate(openPosition);
			}
			return false;
		}
		// With no front under the down, or still inside the slop, the decision waits for a later
		// move.
		if (downFront == null || Math.abs(dx) <= touchSlop) {
			return false;
		}
		int p = downPosition - getHeaderViewsCount();
		int mode = modeOf(p);
		boolean isOpen = p == openPosition;
		if (!isOpen && (mode == SWIPE_MODE_NONE || (dx < 0 && mode == SWIPE_MODE_RIGHT) || (dx > 0 && mode == SWIPE_MODE_LEFT))) {
			// A sideways move the row may not follow is no tap either.
			scrolling = true;
			// Stops the list's pressed state and long press, so the move gives no item click;
			// scrolling stops checkSwipe from deciding again.
			cancelListTouch(ev);
			return false;
		}
		if (!isOpen) {
			// Starting a swipe on a closed row first closes whichever other row is open.
			closeAnimate(openPosition);
		}
		swiping = true;
		// The back view is shown before the front moves, so it appears as soon as the front
		// slides.
		showBack(downFront, true);
		// The front's current position, so an open row starts from its open offset and a closed
		// one from 0.
		startTranslation = downFront.getTranslationX();
		if (listener != null) {
			if (isOpen) {
				listener.onStartClose(downPosition, startTranslation > 0);
			} else {
				listener.onStartOpen(downPosition, dx > 0 ? swipeActionRight : swipeActionLeft, dx > 0);
			}
		}
		if (getParent() != null) {
			// Keeps parents from taking the gesture while the row follows the finger.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		cancelListTouch(ev);
		return true;
	}

	/** Ends the list's own tap, press and long-press tracking of this gesture. */
	private void cancelListTouch(MotionEvent ev) {
		// A copy, so the event still being dispatched keeps its own action; the copy is recycled
		// right after use.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	private void open(int position, View front, boolean right) {
		// The sign records the side: positive for right, negative for left.
		openTranslation = right ? distance(front, true) : -distance(front, false);
		openPosition = position;
		MainActivity.Choose = position;
		moveFront(front, openTranslation);
		if (listener != null) {
			listener.onOpened(position + getHeaderViewsCount(), right);
		}
	}

	private int modeOf(int position) {
		// The listener is asked with list positions, so the header count is added back.
		int mode = listener == null ? SWIPE_MODE_DEFAULT : listener.onChangeSwipeMode(position + getHeaderViewsCount());
		return mode == SWIPE_MODE_DEFAULT ? swipeMode : mode;
	}

	/** The offset of that side, or the whole front width when no offset is set. */
	private float distance(View front, boolean right) {
		float offset = right ? offsetRight : offsetLeft;
		// Example: offsetLeft 0 and a 720 px front give 720, so the row opens by its whole width.
		return offset > 0 ? offset : front.getWidth();
	}

	private void moveFront(final View front, float x) {
		if (animationTime > 0) {
			// When opening, the back shows before the slide so it is visible during it; when
			// closing, it hides only once the slide ends.
			if (x != 0) {
				showBack(front, true);
			}
			front.animate().translationX(x).setDuration(animationTime).withEndAction(new Runnable() {
				@Override
				public void run() {
					// Hides the back once a slide ends at 0 and keeps it shown when the front
					// stays moved.
					showBack(front, front.getTranslationX() != 0);
				}
			});
		} else {
			placeFront(front, x);
		}
	}

	private void placeFront(View front, float x) {
		// Cancelling a running slide keeps its end action from running, so it cannot undo this
		// placement.
		front.animate().cancel();
		front.setTranslationX(x);
		showBack(front, x != 0);
	}

	/** The back view shows only while its front is moved away, so that a closed row's taps never reach it. */
	private void showBack(View front, boolean show) {
		View row = front;
		// Walks up to the list's direct child, the row view, so the back view is found anywhere in
		// the row.
		while (row.getParent() != this && row.getParent() instanceof View) {
			row = (View) row.getParent();
		}
		View back = row.findViewById(backId);
		if (back != null) {
			// INVISIBLE rather than GONE, so the row keeps its size.
			back.setVisibility(show ? VISIBLE : INVISIBLE);
		}
	}

	/** The front view of the row at this list position, or null for headers and rows off screen. */
	private View frontAt(int listPosition) {
		int p = listPosition - getHeaderViewsCount();
		// Invalid positions, headers, footers and a missing adapter give null.
		if (listPosition == INVALID_POSITION || p < 0 || getAdapter() == null || listPosition >= getAdapter().getCount() - getFooterViewsCount()) {
			return null;
		}
		// getChildAt returns null for a position that is not on screen.
		View row = getChildAt(listPosition - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(frontId);
	}
}

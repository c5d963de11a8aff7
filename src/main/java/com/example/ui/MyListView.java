/*
 * Runs a small state machine over the header. DONE keeps it hidden with a negative top padding of
 * its own height. PULL and RELEASE move it with the finger, and REFRESHING shows it whole with a
 * spinner until onRefreshComplete. onTouchEvent drives the states and always passes the event on
 * to SwipeListView; it reads that class's swiping flag so a sideways row swipe never pulls the
 * header. setState sets texts, icons and the resting padding, while during a pull onTouchEvent
 * sets the padding itself.
 */
package com.example.ui;

import DalneZa.smartwifi.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A SwipeListView with pull to refresh. The header layout head is row 0, so the rows of the
 * adapter start at list position 1. Pulling the list down from its top past the header's height
 * and letting go calls onRefresh; onRefreshComplete hides the header again.
 */
public class MyListView extends SwipeListView {
	private final static int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private final static int RATIO = 3;

	public interface OnRefreshListener {
		public void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private int headHeight, state = DONE;
	private boolean recording;
	private float startY;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Passing 0 for both gives UNSPECIFIED specs, so headHeight is the header's natural
		// height, known before any layout.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// Not selectable and carries no data, so a tap on the header gives no item click.
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Ends the refresh: hides the header and notes the time. */
	public void onRefreshComplete() {
		setState(DONE);
		lastUpdatedTextView.setText(getContext().getString(R.string.last_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Only a press while the first row, the header, is visible can start a pull.
			recording = getFirstVisiblePosition() == 0;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move whose down went to a row's button arrives here without its down.
			if (!recording && getFirstVisiblePosition() == 0) {
				// Starts measuring the pull from this move, since the down's y was never seen.
				recording = true;
				startY = ev.getY();
			}
			if (recording && !swiping && state != REFRESHING) {
				// Example: with headHeight 60, a 120 px drag gives pull 40, which stays PULL with
				// top padding -20; at 180 px pull reaches 60 and the state becomes RELEASE.
				int pull = (int) (ev.getY() - startY) / RATIO;
				if (pull > 0) {
					setState(pull >= headHeight ? RELEASE : PULL);
					// pull - headHeight slides the header down from hidden; it reaches 0 at the
					// release point and goes positive beyond it.
					headView.setPadding(0, pull - headHeight, 0, 0);
				} else if (state != DONE) {
					// Moving back up to or above the start point hides the header again.
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only a real UP at RELEASE refreshes; a CANCEL at RELEASE, or an UP during PULL,
			// falls back to DONE.
			if (state == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state != REFRESHING) {
				// While refreshing, a new gesture's UP leaves the header as it is.
				setState(DONE);
			}
			break;
		}
		// Always passed on, so SwipeListView sees every event and scrolling and row swipes keep
		// working.
		return super.onTouchEvent(ev);
	}

	private void setState(int state) {
		this.state = state;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		arrowImageView.setImageResource(state == RELEASE ? R.drawable.arrow_up : R.drawable.arrow_down);
		if (state == RELEASE) {
			tipsTextView.setText(R.string.release_to_refresh);
		} else if (state == REFRESHING) {
			tipsTextView.setText(R.string.being_refresh);
			// Zero padding shows the whole header while the listener works.
			headView.setPadding(0, 0, 0, 0);
		} else {
			tipsTextView.setText(R.string.pull_to_refresh);
			if (state == DONE) {
				// PULL keeps the padding set by the last move; only DONE hides the header.
				headView.setPadding(0, -headHeight, 0, 0);
			}
		}
	}
}

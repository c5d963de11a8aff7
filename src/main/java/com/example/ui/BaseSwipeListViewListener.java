/*
 * Implements every SwipeListViewListener event as an empty method, so a listener can extend this
 * class and override only the events it handles. The one method with a result, onChangeSwipeMode,
 * returns SWIPE_MODE_DEFAULT for every row. SwipeListView.modeOf then falls back to the list's own
 * swipeMode, so a subclass that leaves it alone changes no row's swipe behaviour.
 */
package com.example.ui;

/**
 * A SwipeListViewListener that does nothing; subclasses override the events they need.
 */
public class BaseSwipeListViewListener implements SwipeListViewListener {

	@Override
	public void onOpened(int position, boolean toRight) {
	}

	@Override
	public void onClosed(int position, boolean fromRight) {
	}

	@Override
	public void onListChanged() {
	}

	@Override
	public void onMove(int position, float x) {
	}

	@Override
	public void onStartOpen(int position, int action, boolean right) {
	}

	@Override
	public void onStartClose(int position, boolean right) {
	}

	@Override
	public void onClickFrontView(int position) {
	}

	@Override
	public void onClickBackView(int position) {
	}

	@Override
	public void onDismiss(int[] reverseSortedPositions) {
	}

	/**
	 * Returns the swipe mode for one row; SWIPE_MODE_DEFAULT keeps the list's own mode.
	 */
	@Override
	public int onChangeSwipeMode(int position) {
		return SwipeListView.SWIPE_MODE_DEFAULT;
	}

	@Override
	public void onChoiceStarted() {
	}

	@Override
	public void onChoiceEnded() {
	}

	@Override
	public void onFirstListItem() {
	}

	@Override
	public void onLastListItem() {
	}

	@Override
	public void onChoiceChanged(int position, boolean isSelected) {
	}
}

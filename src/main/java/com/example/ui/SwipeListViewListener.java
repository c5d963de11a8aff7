/*
 * Declares the callbacks a swipe list reports to its owner: a row's front view opening, moving and
 * closing, clicks on the front and back views, dismissed positions, choice mode starting, changing
 * and ending, reaching the first or last item, and a per-position swipe mode returned as an int.
 */
package com.example.ui;

public interface SwipeListViewListener {

	public abstract void onOpened(int position, boolean toRight);

	public abstract void onClosed(int position, boolean fromRight);

	public abstract void onListChanged();

	public abstract void onMove(int position, float x);

	public abstract void onStartOpen(int position, int action, boolean right);

	public abstract void onStartClose(int position, boolean right);

	public abstract void onClickFrontView(int position);

	public abstract void onClickBackView(int position);

	public abstract void onDismiss(int[] reverseSortedPositions);

	public abstract int onChangeSwipeMode(int position) ;
	
	public abstract void onChoiceStarted();

	public abstract void onChoiceEnded();

	public abstract void onFirstListItem();

	public abstract void onLastListItem();

	public abstract void onChoiceChanged(int position, boolean isSelected);

}

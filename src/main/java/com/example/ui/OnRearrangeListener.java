/*
 * Declares one callback that reports a move of an item from one position to another.
 */
package com.example.ui;

public interface OnRearrangeListener {
	public abstract void onRearrange(int from, int to);
}

/*
 * Vertical layout that compares each proposed height with its last laid-out height. When only the
 * height changes, it reports to the listener whether the keyboard is now up.
 */
package com.solbero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Root layout that tells its listener when the soft keyboard shows or hides, judged by the height
 * the window offers: it shrinks when the keyboard comes up and grows back when it goes.
 */
public class LinearLayoutThatDetectsSoftKeyboard extends LinearLayout {

	/**
	 * Called with true when the keyboard appears and false when it goes away.
	 */
	public interface Listener {
		public void onSoftKeyboardShown(boolean visible);
	}

	private Listener mListener;

	public LinearLayoutThatDetectsSoftKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Zero before the first layout, so the first measure reports nothing. For example, a 1200
		// to 700 change at the same width reports true, and 700 back to 1200 reports false.
		int actualHeight = getHeight();
		// Rotation changes the width as well; only a height change at the same width is the keyboard.
		if (mListener != null && actualHeight != 0 && actualHeight != proposedHeight
				&& getWidth() == View.MeasureSpec.getSize(widthMeasureSpec)) {
			mListener.onSoftKeyboardShown(proposedHeight < actualHeight);
		}
		// Super runs after the check, so getHeight above still holds the previous layout's height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}

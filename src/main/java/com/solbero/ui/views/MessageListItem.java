/*
 * Chat row that looks up its child views once, after inflation, and then fills them from a message
 * on each bind. It also supplies the date format used for messages.
 */
package com.solbero.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solbero.MessageText;
import com.solbero.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One chat message row: sender, text, date and the like and dislike counts.
 */
public class MessageListItem extends LinearLayout {

	private TextView mSenderName;
	private TextView mText;
	private TextView mDate;
	private TextView mLikes;
	private TextView mDislikes;

	public MessageListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mSenderName = (TextView) findViewById(R.id.sender_name);
		mText = (TextView) findViewById(R.id.text_view);
		mDate = (TextView) findViewById(R.id.date_view);
		mLikes = (TextView) findViewById(R.id.likes_textview);
		mDislikes = (TextView) findViewById(R.id.dislikes_textview);
	}

	/**
	 * The one caller always passes true for the flag; it changes nothing here.
	 */
	public void bind(MessageText msg, boolean flag) {
		mSenderName.setText(msg.getUserName());
		mText.setText(msg.getText());
		mDate.setText(getDate(msg.getDate()));
		// The counts are shown as plain decimal numbers.
		mLikes.setText(String.valueOf(msg.mLikes));
		mDislikes.setText(String.valueOf(msg.mDislikes));
	}

	/**
	 * Formats epoch milliseconds in the local time zone, e.g. "21/12/2012 14:05".
	 */
	public static String getDate(long millis) {
		// A new formatter each call, so calls never share one; hours use the 24-hour clock.
		return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(millis));
	}
}

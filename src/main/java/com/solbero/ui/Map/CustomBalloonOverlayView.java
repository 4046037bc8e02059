/*
 * Map balloon that inflates its own layout once and then fills the title, snippet and picture for
 * each item it shows. The picture loads asynchronously from the item's URL, so a balloon can show
 * before its image arrives.
 */
package com.solbero.ui.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solbero.R;
import com.google.android.maps.OverlayItem;
import com.koushikdutta.urlimageviewhelper.ChatinUrlImageViewHelper;
import com.readystatesoftware.mapviewballoons.BalloonOverlayView;

/**
 * Balloon showing an item's title, snippet and picture.
 */
public class CustomBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<CustomOverlayItem> {

	// No initialisers: the base constructor may call setupView before they would run.
	private TextView mTitle;
	private TextView mSnippet;
	private ImageView mImage;

	/**
	 * The offset is handed to the base balloon unchanged; the base class calls setupView to build
	 * the content.
	 */
	public CustomBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		// With a parent given, inflate attaches the layout to it and returns the parent, so the
		// lookups below search the whole balloon.
		View v = LayoutInflater.from(context).inflate(R.layout.balloon_overlay_example2, parent);
		mTitle = (TextView) v.findViewById(R.id.balloon_item_title);
		mSnippet = (TextView) v.findViewById(R.id.balloon_item_snippet);
		mImage = (ImageView) v.findViewById(R.id.balloon_item_image);
	}

	@Override
	protected void setBalloonData(CustomOverlayItem item, ViewGroup parent) {
		// Relies on setupView having run first, which fills the three view fields.
		mTitle.setText(item.getTitle());
		mSnippet.setText(item.getSnippet());
		// Loads asynchronously, so the image may appear after the text.
		ChatinUrlImageViewHelper.setUrlDrawable(mImage, item.getImageURL());
	}
}

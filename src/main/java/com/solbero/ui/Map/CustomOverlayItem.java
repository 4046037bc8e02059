/*
 * Map marker that carries, besides position, title and snippet, an image URL, a room id and type
 * for looking the room up, and an isChat flag that decides whether tapping it opens a chat.
 */
package com.solbero.ui.Map;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class CustomOverlayItem extends OverlayItem {
    protected String mImageURL;
    protected String roomId;
    protected String roomType;
    protected boolean isChat = false;
    
    public CustomOverlayItem(GeoPoint point, String title, String snippet, String imageURL, String roomId, String roomType, boolean isChat) {
        super(point, title, snippet);
        mImageURL = imageURL;
        this.roomId = roomId;
        this.roomType = roomType;
        this.isChat = isChat;
    }

    public String getImageURL() {
        return mImageURL;
    }
    public void setImageURL(String imageURL) {
        mImageURL = imageURL;
    }
	public String getRoomId() {
		return roomId;
	}
	
	public String getRoomType() {
		return roomType;
	}
	
	public boolean isChat() {
		return isChat;
	}

	/**
	 * The flag is read when the balloon is tapped, so changing it alters later taps.
	 */
	public void setChat(boolean isChat) {
		this.isChat = isChat;
	}
}

/*
 * Checks a join-room response string for an ok result, cuts it to a document ending after the
 * members list and hands that to GetMembersXmlParser; members, subscription and status are then
 * read through getters.
 */
package com.solbero.data.xml;

import com.solbero.MessageText;
import com.solbero.RoomMember;

import java.util.List;

public class JoinRoomXmlParser {
	private static final String LOG_TAG = "MyLogs";
	private List<MessageText> messages;
	private List<RoomMember> members;
	private boolean resStatus;
	private boolean mIsSubscribed;
	
	String stringToParse;
	
	public JoinRoomXmlParser(String stringToParse) {
		this.stringToParse = stringToParse;
	}
	
	public void parse(){
		
		// False both when the marker is absent (-1) and when the string starts with it (0).
		if(stringToParse.indexOf("<res>\nok")<=0){
			this.setResponseStatus(false);
		}else{
			try{
				this.setResponseStatus(true);
				// Adding 10, the length of the closing members tag, keeps that tag before a
				// closing chat tag is appended; with the tag at index 200 the cut ends at 210.
				String editedResponseMembers = stringToParse.substring(0, stringToParse.indexOf("</members>")+10);
				editedResponseMembers+="</chat>";
				GetMembersXmlParser parserMembers = new GetMembersXmlParser(editedResponseMembers.getBytes());
				this.members  = parserMembers.parse();
				
				this.setIsSubscribed(stringToParse.contains("<is_subscribed>true</is_subscribed>")?true:false);
				this.setResponseStatus(parserMembers.getResponseStatus());
			}catch(Exception e){
				this.setResponseStatus(false);
			}
			
			
		}
		
		
		
	}
	
	public boolean getResponseStatus() {
		return resStatus;
	}
	
	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}
	
	public List<MessageText> getMessages() {
		return messages;
	}
	
	public List<RoomMember> getMembers() {
		return members;
	}

	public boolean isSubscribed() {
		return mIsSubscribed;
	}

	public void setIsSubscribed(boolean mIsSubscribed) {
		this.mIsSubscribed = mIsSubscribed;
	}
}

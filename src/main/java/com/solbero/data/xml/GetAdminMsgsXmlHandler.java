/*
 * Reads an admin-messages XML response with SAX and turns each admin_msg element into a
 * ChatinMessage subtype chosen by its admin_type attribute. startDocument runs first and creates
 * the list and the three text buffers. The start-tag callbacks copy attributes of admin_msg, user,
 * room and message into shared fields, and the end-tag callbacks read element text and build a
 * message when admin_msg closes. Those fields are not cleared between messages, so a value missing
 * from one admin_msg keeps whatever an earlier one set. Once the res element's text is anything
 * but newline, ok, newline, later admin_msg, user, room and message elements are skipped.
 */
package com.solbero.data.xml;

import com.solbero.ChatinMessage;
import com.solbero.MessageAdminDisLike;
import com.solbero.MessageAdminLike;
import com.solbero.MessageAdminMemberJoinLeftRoom;
import com.solbero.MessageAdminOnlineOffline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetAdminMsgsXmlHandler extends DefaultHandler {
	/**
	 * The start-tag for <admin_messages>
	 */
	private static final String ADMIN_MESSAGES_TAG = "admin_messages";

	/**
	 * The start-tag for <admin_msg>
	 */
	private static final String ADMIN_MSG_TAG = "admin_msg";

	/**
	 * The tag <chat>
	 */
	private static final String CHAT_TAG = "chat";

	/**
	 * The start-tag for <room>
	 */
	private static final String ROOM_TAG = "room";

	/**
	 * The start-tag for <user>
	 */
	private static final String USER_TAG = "user";

	/**
	 * Element whose trimmed text becomes the invite time; it is read only for room_invite
	 * messages.
	 */
	private static final String TIME_STAMP_TAG = "time_stamp";

	/**
	 * The start-tag for <message>
	 */
	private static final String MESSAGE_TAG = "message";

	/**
	 * ROOM_ID serves twice: as the room_id element whose text feeds like and dislike messages, and
	 * as the room attribute read for join, leave and invite. Element names are compared ignoring
	 * case, but attribute lookups must match exactly.
	 */
	private static final String ROOM_ID = "room_id";
	private static final String FID = "fid";
	private static final String ROOM_NAME = "name";
	private static final String LATITUDE = "latitude";
	private static final String LONGTITUDE = "longtitude";
	private static final String ADMIN_MSG_ID = "admin_msg_id";
	private static final String ADMIN_TYPE = "admin_type";
	private static final String MSGID = "id";
	/**
	 * Same value as ROOM_NAME, but read from the user element, not the room element.
	 */
	private static final String USER_NAME = "name";
	private static final String MEM_COUNT = "mem_count";
	private static final String MOVE_ROOM = "move_room";
	private static final String ROOM_TYPE = "room_type";

	private static final String NUM_LIKE = "num_like";
	private static final String NUM_DISLIKE = "num_dislike";

	private static final String PRIVATE_GUEST_FID = "private_guest_fid";
	private static final String PRIVATE_ROOM_ID = "privateroomid";

	private static final String LOG_TAG = "MyLogs";

	/**
	 * The admin messages read from the response
	 */
	private List<ChatinMessage> messages;

	/**
	 * The string builder that will be used to accumulate the element text.
	 */
	private StringBuilder builder;

	/**
	 * The string builder that will be used to accumulate the text of the res element.
	 */
	private StringBuilder stat;

	/**
	 * The flag if the res element is encountered
	 */
	private boolean resElement = false;

	/**
	 * The flag if some error occur, the status element is not ok
	 */
	private boolean resStatus = true;

	/**
	 * Set at a room_id start tag. While it is set and res is not open, text also goes to roomIdSb.
	 */
	private boolean roomIdElement = false;

	private StringBuilder roomIdSb;

	/**
	 * Returns the admin messages read from the response.
	 * 
	 * @return The list of admin messages.
	 */
	public List<ChatinMessage> getMessages() {
		return messages;
	}

	private ChatinMessage currentMessage;
	private String user_name;
	private String fid;

	private String room_id;
	private String room_name;
	private String latitude;
	private String longtitude;
	private String mem_count;
	private String move_room;
	private String room_type;

	private String admin_msg_id;
	private String admin_type;
	/**
	 * Parsed from the message element's id attribute for like and dislike; it stays 0 until one is
	 * seen.
	 */
	private long serverId;

	private String num_of_likes;
	private String num_of_dislikes;

	private String privateroomid;
	private String private_guest_fid;

	private String time_stamp;

	private HashMap<String, String> header;

	/**
	 * The header is not filled in by this handler
	 */
	public HashMap<String, String> getHeader() {
		return this.header;
	}

	private HashMap<String, String> error;

	/**
	 * The error map is not filled in by this handler
	 */
	public HashMap<String, String> getError() {
		return this.error;
	}

	public boolean getResponseStatus() {
		return resStatus;
	}

	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
		// Res text takes precedence over room_id text, so each chunk is copied to at most one of
		// stat and roomIdSb.
		if (resElement) {
			stat.append(ch, start, length);
		} else if (roomIdElement) {
			roomIdSb.append(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		// SAX calls this before any other callback, so characters and endElement can rely on these
		// buffers existing.
		messages = new ArrayList<ChatinMessage>();
		builder = new StringBuilder();
		stat = new StringBuilder();
		roomIdSb = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase("res")) {
			resElement = true;
		} else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.ROOM_ID)) {
			roomIdElement = true;
		} else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.ADMIN_MSG_TAG) && resStatus) {
			// Both values are kept for the whole admin_msg; admin_type decides the branches taken
			// at room, message, time_stamp, num_like, num_dislike and the closing admin_msg.
			admin_type = attributes.getValue(GetAdminMsgsXmlHandler.ADMIN_TYPE);
			admin_msg_id = attributes
					.getValue(GetAdminMsgsXmlHandler.ADMIN_MSG_ID);
		} else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.USER_TAG) && resStatus) {
			// A user element without fid leaves the earlier fid and user_name in place.
			if (attributes.getValue(GetAdminMsgsXmlHandler.FID) != null){
				fid = attributes.getValue(GetAdminMsgsXmlHandler.FID);
				user_name = StringEscapeUtils.unescapeXml(attributes
						.getValue(GetAdminMsgsXmlHandler.USER_NAME));
			}
		}

		else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.ROOM_TAG) && resStatus) {
			// Join, leave and invite take the room's attributes; online and offline take only the
			// private room id; other types ignore the room element.
			if (admin_type.equals("user_join") || admin_type.equals("user_leave") || admin_type.equals("room_invite")){
				room_id = attributes.getValue(GetAdminMsgsXmlHandler.ROOM_ID);
				room_name = StringEscapeUtils.unescapeXml(attributes
						.getValue(GetAdminMsgsXmlHandler.ROOM_NAME));
				latitude = attributes.getValue(GetAdminMsgsXmlHandler.LATITUDE);
				longtitude = attributes
						.getValue(GetAdminMsgsXmlHandler.LONGTITUDE);
				mem_count = attributes
						.getValue(GetAdminMsgsXmlHandler.MEM_COUNT);
				move_room = attributes
						.getValue(GetAdminMsgsXmlHandler.MOVE_ROOM);
				room_type = attributes
						.getValue(GetAdminMsgsXmlHandler.ROOM_TYPE);
			}
			
			else if (admin_type.equals("admin_online") || admin_type.equals("admin_offline")){
				privateroomid = attributes.getValue(GetAdminMsgsXmlHandler.PRIVATE_ROOM_ID);
			}

		}
		
		else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.MESSAGE_TAG) && resStatus) {
			if (admin_type != null ){
				if (admin_type.equals("like_msg") || admin_type.equals("dislike_msg")){	
					String serverIdStr = attributes.getValue(GetAdminMsgsXmlHandler.MSGID);
					// A missing or non-numeric id makes Long.parseLong throw
					// NumberFormatException, which propagates out of the parse.
					long l = Long.parseLong(serverIdStr);
					serverId = l;
				}
			}	    
		} 
		
		else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.CHAT_TAG)) {
			
		}
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (localName.equalsIgnoreCase("res")) {
			resElement = false;
			String res = stat.toString();
			// Exact match: <res>\nok\n</res> gives true, while <res>ok</res> gives false because
			// the surrounding newlines are part of the compared text.
			resStatus = res.toString().equals("\nok\n") ? true : false;
		} else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.ROOM_ID)) {
			if (admin_type != null){
				if (admin_type.equals("like_msg") || admin_type.equals("dislike_msg")){
					roomIdElement = false;
					// roomIdSb holds only text since the last end tag, so <room_id>42</room_id>
					// gives room_id "42", untrimmed.
					room_id = roomIdSb.toString();
				}
			}
		}
		
		else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.ROOM_ID)) {
			if (admin_type != null){
				if (admin_type.equals("like_msg") || admin_type.equals("dislike_msg")){
					roomIdElement = false;
					room_id = roomIdSb.toString();
				}
			}
		}
		
		if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.TIME_STAMP_TAG)) {
			if (admin_type != null){
				if (admin_type.equals("room_invite")){
					// Kept for the invite built when admin_msg closes, where it is parsed as a
					// long.
					time_stamp = builder.toString().trim();
				}
			}
		}
		
		if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.NUM_LIKE)) {
			if (admin_type != null){
				if (admin_type.equals("like_msg")){
					num_of_likes = builder.toString().trim();
					// Like and dislike messages are built when their count element closes, using
					// the fid, room_id and serverId gathered earlier in the same admin_msg. They
					// are stored when admin_msg closes.
					currentMessage = new MessageAdminLike(fid, 0, room_id, serverId, num_of_likes);
				}
			}
		}
		
		if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.NUM_DISLIKE)) {
			if (admin_type != null){
				if (admin_type.equals("dislike_msg")){	    
					num_of_dislikes = builder.toString().trim();
					currentMessage = new MessageAdminDisLike(fid, 0, room_id, serverId, num_of_dislikes);
				}
			}
		}
		
		// None of the branches below matches like_msg or dislike_msg, so the message built at
		// num_like or num_dislike is the one added here.
		if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.ADMIN_MSG_TAG) && resStatus) {
			if (admin_type.equals("user_join")){
				currentMessage = new MessageAdminMemberJoinLeftRoom(fid, room_id, room_type, user_name, true, 0);
			}
			else if (admin_type.equals("user_leave")){
				currentMessage = new MessageAdminMemberJoinLeftRoom(fid, room_id, room_type, user_name, false, 0);
			}
			else if (admin_type.equals("admin_online")){
				currentMessage = new MessageAdminOnlineOffline(fid, privateroomid, true);
			}
			else if (admin_type.equals("admin_offline")){
				currentMessage = new MessageAdminOnlineOffline(fid, privateroomid, false);
			}
			else if (admin_type.equals("room_invite")){
				currentMessage = new MessageAdminRoomInvite(fid, room_id, room_name, room_type, user_name, Long.parseLong(time_stamp));
			}
			// a type with no branch here builds nothing, and adds nothing
			if (currentMessage != null)
				messages.add(currentMessage);
			// Clearing it stops the same object from being added again at a following admin_msg
			// whose type builds nothing.
			currentMessage = null;
			
		} else if (localName.equalsIgnoreCase(GetAdminMsgsXmlHandler.CHAT_TAG)) {

		}

		// Every buffer is emptied after each end tag, so builder holds only text since the
		// previous end tag; trimming then strips layout whitespace, e.g. <num_like> 3 </num_like>
		// gives "3".
		builder.setLength(0);
		stat.setLength(0);
		roomIdSb.setLength(0);
	}

}

/*
 * SAX handler that turns a rooms response into RegularRoom objects, filling each from the
 * attributes of its room element and attaching the last message element seen as that room's last
 * message. Text between tags gathers in a shared buffer emptied at every closing tag, while the
 * res element's text is gathered separately to set the response flag. A new list and buffers are
 * created at document start, so one handler holds only the last document it parsed.
 */
package com.solbero.data.xml;

import com.solbero.MessageText;
import com.solbero.RegularRoom;
import com.solbero.Room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RoomsXmlHandler extends DefaultHandler {	
	private static final String TAG = "RoomsXmlHandler";
	
	private static final String CHAT_TAG = "chat";
	private static final String ROOMS_TAG = "rooms";
	private static final String ROOM_TAG = "room";
	
	private static final String ROOD_ID = "room_id";
	private static final String NAME = "name";
	private static final String LAT = "latitude";
	private static final String LANG = "longtitude";
	private static final String MEMBER_COUNT = "mem_count";
	private static final String IMAGE_ID = "image_id";
	private static final String MOVE_ROOM = "move_room";
	private static final String ROOM_TYPE = "room_type";
	private static final String CATEGORY = "category";
	private static final String IS_CHECKEDIN = "is_checkedin";
	private static final String IS_FOLLOWED = "is_followed";
	private static final String FOLLOWERS = "followers";
	private static final String CHECKINS = "checkins";
	private static final String ROOM_DESCRIPTION = "description";
	public static final String IS_RATED = "is_rated";
	public static final String RATERS = "raters";
	public static final String STARS = "stars";
	
	
	/**
	 * Holds all characters since the last closing tag, including whitespace before nested opening
	 * tags, so only leaf elements yield clean text after trim.
	 */
	private StringBuilder builder; // for storing characters metode
	
	private List<Room> rooms; 
	/**
	 * Never cleared after a room ends, so the message branches below keep using the most recent
	 * room.
	 */
	private RegularRoom currentRoom;
	
	private HashMap<String, String> header;
	private HashMap<String, String> error;
	
	public static final String MESSAGE = "message";
	public static final String MESSAGE_ID = "id";
	public static final String USER = "user";
	public static final String USER_NAME = "user_name";
	public static final String TEXT = "text";
	public static final String TYPE = "type";
	public static final String ATTACHMENTS = "attachments";
	public static final String ADDED = "added";
	
	
	private MessageText currentMessage;
	private boolean resElement = false;	//true if parsing inside the res element
	/**
	 * Stays true when the document has no res element.
	 */
	private boolean resStatus = true;	//true if responsed status is ok
	private StringBuilder stat;	//stores the characters of the res element
	
	
	public List<Room> getRooms() {
		return rooms;
	}

	public HashMap<String, String> getHeader() {
		return header;
	}

	public HashMap<String, String> getError() {
		return error;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// SAX may deliver one text node in several calls, hence appending to builder and, inside
		// res, also to stat.
		builder.append(ch, start, length);
		if(resElement)
				stat.append(ch, start, length);
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		rooms = new ArrayList<Room>();
		
		builder = new StringBuilder();
		stat = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		if(localName.equalsIgnoreCase("res")){
			resElement=true;
		}else if(localName.equalsIgnoreCase(ROOM_TAG)) {
			currentRoom = new RegularRoom();
			
			currentRoom.setRoomId(attributes.getValue(ROOD_ID));
			
			// The value is unescaped once more after the parser has decoded entities. For example,
			// &amp;lt; in the XML ends as < in the name.
			String strRoomName = StringEscapeUtils.unescapeXml(attributes.getValue(NAME));
			currentRoom.setRoomName(strRoomName);
			
			// Every numeric attribute below must be present and well formed; a missing one makes
			// the parse call throw a NullPointerException or NumberFormatException out of the
			// handler.
			currentRoom.setLatitude(Double.parseDouble(attributes.getValue(LAT)));
			currentRoom.setLongitude(Double.parseDouble(attributes.getValue(LANG)));
			currentRoom.setMemberCount(Integer.parseInt(attributes.getValue(MEMBER_COUNT)));
			currentRoom.setIsMoving(attributes.getValue(MOVE_ROOM));
			currentRoom.setRoomType(attributes.getValue(ROOM_TYPE));
			currentRoom.setCategory(attributes.getValue(CATEGORY));
			currentRoom.setNumOfCheckins(Integer.parseInt((attributes.getValue(CHECKINS))));
			currentRoom.setNumOfFollowings(Integer.parseInt((attributes.getValue(FOLLOWERS))));
			currentRoom.setRaters(Integer.parseInt(attributes.getValue(RATERS)));
			currentRoom.setStars(Float.parseFloat(attributes.getValue(STARS)));
			currentRoom.setIsRatedStr(attributes.getValue(IS_RATED));
			currentRoom.setRoomImageId(attributes.getValue(IMAGE_ID));
			currentRoom.setIsFollowedStr(attributes.getValue(IS_FOLLOWED));
		}else if(localName.equalsIgnoreCase(MESSAGE)){	//if message tag exists
			currentMessage = new MessageText();
			
			// Both id and added must be present numeric attributes; Long.valueOf throws on null or
			// other text.
			currentMessage.setId(Long.valueOf(attributes.getValue(MESSAGE_ID)));
			currentMessage.setDate(Long.valueOf(attributes.getValue(ADDED)));
			
		}else if(localName.equalsIgnoreCase(USER)){
			
		}
		else if(localName.equalsIgnoreCase(ROOMS_TAG)){
			
		}
		else if(localName.equalsIgnoreCase(CHAT_TAG)){
			
		}
		
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(localName.equalsIgnoreCase("res")){
			resElement=false;
			String res = stat.toString();
			// Trimmed and matched by substring: a res body of ok between newlines trims to ok and
			// gives true, while error gives false.
			resStatus = res.toString().trim().contains("ok");
		}
		
		
		if(currentRoom!=null){
			if(localName.equalsIgnoreCase(ROOM_TAG)) {
				// Added when its closing tag arrives, after any nested message has already been
				// attached.
				rooms.add(currentRoom);
			}else if(localName.equalsIgnoreCase(ROOMS_TAG)){
				
			}else if(localName.equalsIgnoreCase(CHAT_TAG)){
				
			}else if(localName.equalsIgnoreCase(MESSAGE)){
				// Runs when a message closes while any room exists; its user, text and attachment
				// values were set earlier by their own closing tags.
				currentRoom.setLastMessage(currentMessage);
			}
			
		}
		
		if(currentMessage!=null){
				if(localName.equalsIgnoreCase(USER_NAME)){
				// Trimmed text of the leaf element that just closed.
				currentMessage.setUserName(builder.toString().trim());
				
			} if(localName.equalsIgnoreCase(TEXT)){
				currentMessage.setText(builder.toString().trim());
				
			} if(localName.equalsIgnoreCase(TYPE)){
				
			}else if(localName.equalsIgnoreCase(ATTACHMENTS)){
				currentMessage.setAttachments(builder.toString().trim());
				
			}else if(localName.equalsIgnoreCase(USER)){
				currentMessage.setFromFbId(builder.toString().trim());
				
			}
		}
		
		// Both buffers are emptied at every closing tag so the next element's text does not carry
		// over; the res text is read above before this reset.
		builder.setLength(0);
		stat.setLength(0);
	}
	
	//Returns response status. true if status is ok
	public boolean getResponseStatus(){
		return resStatus;
	}
}

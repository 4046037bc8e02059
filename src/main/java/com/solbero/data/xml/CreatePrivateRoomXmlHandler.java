package com.solbero.data.xml;

import com.solbero.PrivateRoom;
import com.solbero.RoomMember;

import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Builds one PrivateRoom from a create-room response. Once a res element's text is not exactly
 * "\nok\n", resStatus turns false and later room and user elements are ignored.
 */
public class CreatePrivateRoomXmlHandler extends DefaultHandler {

/**
 * The tag <chat>
 */
    private static final String CHAT_TAG = "chat";
	
	/**
	 * The attribute holding the private room id
	 */
	private static final String PRIVATEROOMID = "privateroomid";

	
	/**
	 * The attribute holding the guest's id
	 */
	private static final String PRIVATE_GUEST_FID = "private_guest_fid";
	
	
	
	/**
	 * The start-tag for <room>
	 */
	private static final String ROOM = "room";
	
	
	/**
	 * The attribute holding the user's name
	 */
	private static final String NAME = "name";
	
	
	/**
	 * The start-tag for <user>
	 */
	private static final String USER = "user";
	
	
	/**
	 * The tag <roomadmin>
	 */
	private static final String ROOMADMIN = "roomadmin";

	
	/**
	 * The private room being built from the response.
	 */
	private PrivateRoom currentPrivateRoom;
    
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
	
	
	private String otherPersonId;
	
    
    /**
	 * Returns the private room built from the response.
	 * 
	 * @return The private room, or null if none was found.
	 */
	public PrivateRoom getPrivateRoom() {
		return currentPrivateRoom;
	}
	
	
	private HashMap<String, String> header;
	
	public HashMap<String, String> getHeader() {
		return this.header;
	}
	
	private HashMap<String, String> error;
	
	public HashMap<String, String> getError() {
		return this.error;
	}
	
	
	public boolean getResponseStatus() {
		return resStatus;
	}
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Every chunk goes to builder. Chunks inside res also go to stat, and stat is the only
		// text this handler tests.
		builder.append(ch, start, length);
        if (resElement) {
        	stat.append(ch, start, length);
        } 
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		builder = new StringBuilder();
        stat = new StringBuilder();
	}
	
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);
		
		// resStatus starts true, so room and user elements that come before any res element are
		// still read.
		if (localName.equalsIgnoreCase("res")) {
			resElement = true;
		}
		else if (localName.equalsIgnoreCase(CreatePrivateRoomXmlHandler.ROOM) && resStatus) {
	        // The guest id is the key under which the member is stored, and the user element looks
	        // the member up by it.
	        otherPersonId = attributes.getValue(CreatePrivateRoomXmlHandler.PRIVATE_GUEST_FID);
			currentPrivateRoom = new PrivateRoom(otherPersonId, attributes.getValue(CreatePrivateRoomXmlHandler.PRIVATEROOMID));
        	RoomMember roomMember = new RoomMember(otherPersonId,
        			attributes.getValue(CreatePrivateRoomXmlHandler.PRIVATE_GUEST_FID),
        			true);       
    		currentPrivateRoom.addMember(roomMember);
		}
		else if (localName.equalsIgnoreCase(CreatePrivateRoomXmlHandler.USER) && resStatus) {
			// A user element needs a room element before it; otherwise currentPrivateRoom is null
			// here. The decoded name becomes both the room name and the guest's name.
			String userName = StringEscapeUtils.unescapeXml(attributes.getValue(CreatePrivateRoomXmlHandler.NAME));
			currentPrivateRoom.setRoomName(userName);
			RoomMember otherPerson = (RoomMember) currentPrivateRoom.getMembers().get(otherPersonId);
			otherPerson.setName(userName);
		}
		else if (localName.equalsIgnoreCase(CreatePrivateRoomXmlHandler.CHAT_TAG)) {
		} 
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("res")) {
			resElement = false;			
			String res = stat.toString();
			// The whole text between the res tags must match, newlines included, so "ok" with any
			// other whitespace counts as failure.
			resStatus = res.toString().equals("\nok\n") ? true : false;			
		}
        if (currentPrivateRoom != null) {
            if (localName.equalsIgnoreCase(CreatePrivateRoomXmlHandler.ROOM)) {
			} else if (localName.equalsIgnoreCase(CreatePrivateRoomXmlHandler.USER)) {
				
			} else if (localName.equalsIgnoreCase(CreatePrivateRoomXmlHandler.CHAT_TAG)) {
			} 
	    }


		// Clearing on every end tag means builder holds only text since the previous end tag,
		// which for a leaf element is its own text.
		builder.setLength(0);
		stat.setLength(0);
	}
    
    

}

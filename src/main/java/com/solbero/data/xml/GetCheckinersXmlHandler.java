package com.solbero.data.xml;

import com.solbero.RoomMember;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the users of a check-in response into RoomMember objects. A member is added to the list at
 * its user end tag, and only while resStatus is true.
 */
public class GetCheckinersXmlHandler extends DefaultHandler {
	/**
	 * The tag <members>
	 */
	private static final String MEMBERS_TAG = "members";

	/**
	 * The start-tag for <user>
	 */
	private static final String USER_TAG = "user";

	/**
	 * The tag <chat>
	 */
	private static final String CHAT_TAG = "chat";

	/**
	 * The attribute holding the online state
	 */
	private static final String ISONLINE = "isonline";

	/**
	 * The tag <checkins>
	 */
	private static final String CHECKINS_TAG = "checkins";
	
	/**
	 * The tag <checkin_user>
	 */
	private static final String CHECKIN_USER_TAG = "checkin_user";

	/**
	 * The attribute holding the user's id
	 */
	private static final String FID = "fid";

	/**
	 * The attribute holding the user's name
	 */
	private static final String NAME = "name";
	
	/**
	 * The attribute holding the number of badges
	 */
	private static final String NUM_OF_BADGES = "num_of_badges";

	/**
	 * The RoomMember currently being built.
	 */
	private RoomMember currentMember;

	/**
	 * This will be used to hold a list of members who are in the room
	 */
	private List<RoomMember> members;

	/**
	 * The string builder that will be used to accumulate the element text.
	 */
	private StringBuilder builder;

	/**
	 * The string builder that will be used to accumulate the text of the res element.
	 */
	private StringBuilder stat;

	/**
	 * The string builder that will be used to accumulate the text of the checkins element.
	 */
	private StringBuilder checkinsString;
	
	
	/**
	 * The flag if the res element is encountered
	 */
	private boolean resElement = false;

	/**
	 * The flag if some error occur, the status element is not ok
	 */
	private boolean resStatus = true;
	
	
	/**
	 * If the checkins element is encountered
	 */
	private boolean checkinsElement = false;
	

	/**
	 * Returns the members read from the response.
	 * 
	 * @return The list of members.
	 */
	public List<RoomMember> getMembers() {
		return members;
	}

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

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text inside res also goes to stat, and text inside checkins also goes to checkinsString.
		builder.append(ch, start, length);
		if (resElement) {
			stat.append(ch, start, length);
		} else if (checkinsElement) {
			checkinsString.append(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		
		members = new ArrayList<RoomMember>();
		builder = new StringBuilder();
		stat = new StringBuilder();
		checkinsString = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase("res")) {
			resElement = true;
		}
		if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.USER_TAG) && resStatus) {
			currentMember = new RoomMember();
			currentMember.setFbUserId(attributes.getValue(FID));
			currentMember.setName(StringEscapeUtils.unescapeXml(attributes.getValue(NAME)));
			currentMember.setOnlineStr(attributes.getValue(ISONLINE));
			// A missing or non-numeric num_of_badges throws NumberFormatException, which ends the
			// whole parse.
			currentMember.setNumOfBadges(Integer.parseInt(attributes.getValue(NUM_OF_BADGES)));
		} else if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.CHECKINS_TAG)) {
			checkinsElement = true;
		} else if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.MEMBERS_TAG)) {

		} else if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.CHAT_TAG)) {
			
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (localName.equalsIgnoreCase("res")) {
			resElement = false;
			String res = stat.toString();
			resStatus = res.toString().equals("\nok\n") ? true : false;
		} else if (localName.equalsIgnoreCase(CHECKINS_TAG)) {
			checkinsElement = false;
			String checkins = checkinsString.toString();
			// The count goes to the most recent user. A checkins element before any user would hit
			// a null currentMember, and the text must be a plain integer.
			currentMember.SetNumOfRoomCheckins(Integer.parseInt(checkins));
		}
		
		// currentMember is not cleared after being added, so it stays set for the rest of the
		// document.
		if (currentMember != null) {
			if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.USER_TAG) && resStatus) {
				members.add(currentMember);
			} else if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.MEMBERS_TAG)) {
			}

			else if (localName.equalsIgnoreCase(GetCheckinersXmlHandler.CHAT_TAG)) {
			}
		}

		// checkinsString holds only text since the previous end tag, so checkins must be a leaf
		// element for its whole number to be read.
		builder.setLength(0);
		stat.setLength(0);
		checkinsString.setLength(0);
	}

}

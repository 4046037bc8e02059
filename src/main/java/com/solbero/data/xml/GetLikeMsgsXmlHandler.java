/*
 * Reads a messages XML response with SAX into a list of MessageText objects, one for each message
 * element. The object is filled from the text of the message's child elements. A message start tag
 * creates the object from its added and id attributes, each child end tag copies its trimmed text
 * into one field, and the message end tag adds the object to the list. Everything after a res
 * element whose text is not exactly newline, ok, newline is ignored.
 */
package com.solbero.data.xml;

import android.util.Log;

import com.solbero.ChatinMessage;
import com.solbero.MessageText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetLikeMsgsXmlHandler extends DefaultHandler {
	/**
	 * The tag <messages>
	 */
	private static final String MESSAGES_TAG = "messages";

	/**
	 * The tag <rooms_msgs>
	 */
	private static final String ROOM_MESSAGES_TAG = "rooms_msgs";

	/**
	 * The tag <chat>
	 */
	private static final String CHAT_TAG = "chat";

	/**
	 * The end-tags for <user_name> and <user>
	 */
	private static final String USER_NAME = "user_name";
	private static final String USER = "user";

	/**
	 * The end-tag for <text>
	 */
	private static final String TEXT = "text";
	
	/**
	 * The end-tag for <num_dislike>
	 */
	private static final String NUM_DISLIKE = "num_dislike";
	
	/**
	 * The end-tag for <num_like>
	 */
	private static final String NUM_LIKE = "num_like";

	/**
	 * The start-tag for <message>
	 */
	private static final String MESSAGE_TAG = "message";

	private static final String ROOM_TYPE = "room_type";

	private static final String ADDED = "added";

	private static final String ID = "id";

	private static final String ROOM_ID = "room_id";

	/**
	 * Tag for the debug log written at each message start.
	 */
	private static final String LOG_TAG = "MyLogs";

	/**
	 * The messages read from the response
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

	private ChatinMessage currentMessage;

	private long currentRoomId;

	private String currentRoomType;

	/**
	 * The flag if the res element is encountered
	 */
	private boolean resElement = false;

	/**
	 * The flag if some error occur, the status element is not ok
	 */
	private boolean resStatus = true;

	/**
	 * Returns the text messages read from the response
	 */
	public ArrayList<MessageText> getTextMessages() {
		// Every message this handler creates is a MessageText, so this new list holds all parsed
		// messages in document order.
		ArrayList<MessageText> txtMessages = new ArrayList<MessageText>();
		for (ChatinMessage msg : messages) {
			if (msg instanceof MessageText) {
				txtMessages.add((MessageText) msg);
			}
		}
		return txtMessages;
	}
	
	/**
	 * Returns all messages read from the response
	 */
	public List<ChatinMessage> getMessages() {
		return messages;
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

	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
		// Text also goes to stat while res is open, for the status check at its end tag.
		if (resElement) {
			stat.append(ch, start, length);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();

		messages = new ArrayList<ChatinMessage>();
		builder = new StringBuilder();
		stat = new StringBuilder();
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, name, attributes);

		if (localName.equalsIgnoreCase("res")) {
			resElement = true;
		} else if (localName.equalsIgnoreCase(GetLikeMsgsXmlHandler.MESSAGE_TAG) && resStatus) {
			Log.d(GetLikeMsgsXmlHandler.LOG_TAG, attributes.toString());
			// A missing or non-numeric added attribute makes Long.parseLong throw
			// NumberFormatException, which is not a SAXException and propagates out of the parse.
			currentMessage = new MessageText();
			((MessageText) currentMessage).setRoom_id(currentRoomId);
			((MessageText) currentMessage).setRoom_type(currentRoomType);
			((MessageText) currentMessage).setMsg_added(Long.parseLong(attributes.getValue(GetLikeMsgsXmlHandler.ADDED)));
			((MessageText) currentMessage).setLast_id(attributes.getValue(GetLikeMsgsXmlHandler.ID));
		}

		else if (localName.equalsIgnoreCase(GetLikeMsgsXmlHandler.MESSAGES_TAG)) {
		} else if (localName.equalsIgnoreCase(GetLikeMsgsXmlHandler.CHAT_TAG)) {

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equalsIgnoreCase("res")) {
			resElement = false;
			// Compared exactly, so <res>ok</res> without the newlines sets false, and later
			// messages are neither created nor filled.
			resStatus = stat.toString().equals("\nok\n") ? true : false;
		}

		// End tags before the first message start change nothing. The child elements below are
		// matched against qName, while message and chat are matched against localName.
		if (currentMessage != null && resStatus) {
			if (localName.equalsIgnoreCase(GetLikeMsgsXmlHandler.MESSAGE_TAG)) {
				messages.add(currentMessage);
			}

			else if (qName.equalsIgnoreCase(GetLikeMsgsXmlHandler.USER_NAME)) {
				((MessageText) currentMessage).setUserName(builder.toString()
						.trim());
			}

			else if (qName.equalsIgnoreCase(GetLikeMsgsXmlHandler.TEXT)) {
				((MessageText) currentMessage).setText(builder.toString()
						.trim());
			}

			else if (qName.equalsIgnoreCase(GetLikeMsgsXmlHandler.USER)) {
				((MessageText) currentMessage).setFromFbId(builder.toString()
						.trim());
			}
			
			else if (qName.equalsIgnoreCase(GetLikeMsgsXmlHandler.NUM_LIKE)) {
				((MessageText) currentMessage).setmLikes(builder.toString()
						.trim());
			}
			
			else if (qName.equalsIgnoreCase(GetLikeMsgsXmlHandler.NUM_DISLIKE)) {
				((MessageText) currentMessage).setmDislikes(builder.toString()
						.trim());
			}

			else if (localName.equalsIgnoreCase(GetLikeMsgsXmlHandler.CHAT_TAG)) {

			}
		}
		// Clearing after each end tag limits builder to text since the previous end tag, so
		// <num_like> 3 </num_like> stores "3" after the trim.
		builder.setLength(0);
		stat.setLength(0);
	}
}

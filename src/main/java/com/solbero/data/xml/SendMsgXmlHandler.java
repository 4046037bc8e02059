/*
 * SAX handler that turns a send-message response into MessageText objects, each tagged with the
 * room id and type of the rooms_msgs element before it. The res element's text decides the
 * response flag, and once that flag is false no later rooms_msgs or message elements are read and
 * closing tags no longer fill or add messages. Lists and buffers are rebuilt at document start.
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

public class SendMsgXmlHandler extends DefaultHandler{
	
	private static final String LOG_TAG = "MyLogs";
	private static final String CHAT_TAG = "chat";
	private static final String ROOM_MESSAGES_TAG = "rooms_msgs";
	private static final String MESSAGE_TAG = "message";

	private static final String ROOM_ID = "room_id";
	
	private static final String ROOM_TYPE = "room_type";
	private static final String USER = "user";
	private static final String USER_NAME = "user_name";
	private static final String ID = "id";
	private static final String TEXT = "text";
	private static final String ADDED = "added";
	
	private StringBuilder builder;
	
	/**
	 * Set by each rooms_msgs element and copied into every message that follows until the next
	 * one.
	 */
	private long currentRoomId;
	private String currentRoomType;
	
	private List<ChatinMessage> messages; //liste des messages
	private ChatinMessage currentMessage;
	
	private HashMap<String, String> header;
	private HashMap<String, String> error;
	
	
	private boolean resElement = false;	//true if parsing inside the res element
	private boolean resStatus = true;	//true if responsed status is ok
	private StringBuilder stat;	//stores the characters of the res element

	
	
	public List<ChatinMessage> getMessages() {
		return messages;
	}

	public HashMap<String, String> getHeader() {
		return header;
	}

	public HashMap<String, String> getError() {
		return error;
	}

	public boolean getResponseStatus() {
		return resStatus;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		builder.append(ch, start, length);
		if(resElement)
			stat.append(ch, start, length);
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
		
		if(localName.equalsIgnoreCase("res")){
			resElement=true;
		}
		else if(localName.equalsIgnoreCase(ROOM_MESSAGES_TAG) && resStatus){
			// room_id must be a present long; Long.parseLong throws on null or other text.
			currentRoomId = Long.parseLong(attributes.getValue(ROOM_ID));
			currentRoomType = attributes.getValue(ROOM_TYPE);
			
		}else if(localName.equalsIgnoreCase(MESSAGE_TAG) && resStatus){	//if message tag exists
			
			Log.d(LOG_TAG, attributes.toString());
			// The field is typed ChatinMessage, so the MessageText setters below need a cast.
			currentMessage = new MessageText();
			
			((MessageText) currentMessage).setRoom_id(currentRoomId);
			((MessageText) currentMessage).setRoom_type(currentRoomType);
			((MessageText) currentMessage).setMsg_added(Long.parseLong(attributes.getValue(ADDED)));
			((MessageText) currentMessage).setLast_id(attributes.getValue("id"));
			
		}else if(localName.equalsIgnoreCase(CHAT_TAG)){
			
		}
		
		
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if(localName.equalsIgnoreCase("res")){
			resElement=false;
			String res = stat.toString();
			// Matched exactly, with no trim: a body of ok between two newlines gives true, while
			// ok alone or with spaces or a carriage return gives false.
			resStatus = res.toString().equals("\nok\n");
		}
		
		// Child names are checked against qName and the message tag against localName; text is
		// stored untrimmed, unlike the rooms handler.
		if(currentMessage!=null && resStatus){
			if(localName.equalsIgnoreCase(MESSAGE_TAG)){
				// Added at its closing tag, after its user_name, text and user children have set
				// their fields.
				messages.add(currentMessage);
			}else if(qName.equalsIgnoreCase(USER_NAME)){
				((MessageText) currentMessage).setUserName(builder.toString());
				
			} else if(qName.equalsIgnoreCase(TEXT)){
				((MessageText) currentMessage).setText(builder.toString());
			
			}else if(qName.equalsIgnoreCase(USER)){
				((MessageText) currentMessage).setFromFbId(builder.toString());
			
				
			}else if(localName.equalsIgnoreCase(CHAT_TAG)){
				
			}
		}
		
		// Emptied at every closing tag so each leaf's text starts fresh; a parent's text would
		// hold only what follows its last child.
		builder.setLength(0);
		stat.setLength(0);
	}
}

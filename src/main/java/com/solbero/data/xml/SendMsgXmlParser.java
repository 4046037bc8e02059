/*
 * Parses a send-message response byte array with a fresh SendMsgXmlHandler after asking the
 * factory to turn off external entity resolution, returns the handler's message list and copies
 * its response flag here.
 */
package com.solbero.data.xml;

import com.solbero.ChatinMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class SendMsgXmlParser {
	private byte[] inputData;
	private SendMsgXmlHandler handler;
	
	private boolean resStatus;
	
	
	
	public SendMsgXmlParser(byte[] inputData) {
		super();
		this.inputData = inputData;
	}
	
	public boolean getResponseStatus() {
		return resStatus;
	}
	
	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}
	
	public List<ChatinMessage> parse(){
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			// do not resolve external entities from the server response
			saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// the parser does not support these features
		}
		// A separate try, so a factory rejecting the features still parses, only without them.
		try {
			SAXParser parser = saxParserFactory.newSAXParser();
			this.handler = new SendMsgXmlHandler();
			parser.parse(new ByteArrayInputStream(inputData), handler);
			this.setResponseStatus(handler.getResponseStatus());
			// The list may be empty when the response flag is false, since the handler skips
			// messages after a failed res.
			return handler.getMessages();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null marks a configuration, parse or read failure; the flag keeps its earlier value.
		return null;
	}
}

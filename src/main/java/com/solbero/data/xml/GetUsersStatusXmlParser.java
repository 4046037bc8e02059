/*
 * Runs a SAX parse of a byte array with a fresh GetUsersStatusXmlHandler, returns that handler's
 * member list and copies its response flag into this object, so getResponseStatus is meaningful
 * only after parse returns.
 */
package com.solbero.data.xml;

import com.solbero.RoomMember;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class GetUsersStatusXmlParser {
	private byte[] inputData;
	private GetUsersStatusXmlHandler handler;
	
	private boolean resStatus;
	
	public GetUsersStatusXmlParser(byte[] inputData) {
		this.inputData = inputData;
	}
	
	public boolean getResponseStatus() {
		return resStatus;
	}
	
	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}
	
	public List<RoomMember> parse(){
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = saxParserFactory.newSAXParser();
			this.handler = new GetUsersStatusXmlHandler();
			parser.parse(new ByteArrayInputStream(inputData), handler);
			// Copied before returning so the caller can check the flag next to the list; a caught
			// failure below leaves it untouched.
			this.setResponseStatus(handler.getResponseStatus());
			return handler.getMembers();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

package com.solbero.data.xml;

import com.solbero.RoomMember;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Runs GetCheckinersXmlHandler over an in-memory XML response.
 */
public class GetCheckinersXmlParser {
	

	private GetCheckinersXmlHandler handler;

	/**
	 * The byte array containing the data in xml format.
	 */
	private byte[] inputData;
	

	/**
	 * 
	 * @param inputData
     *          The byte array containing the data in xml format.
	 */
	public GetCheckinersXmlParser(byte[] inputData) {
		this.inputData = inputData;
	}
	
	
	/**
	 * The flag if the call was successful
	 */
	private boolean resStatus;
	
	
	public boolean getResponseStatus() {
		return resStatus;
	}
	
	
	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}



	/**
	 * Returns null if parsing fails, leaving resStatus at its previous value (false before any
	 * successful parse). On success the list is returned even when status was not ok; it then
	 * holds only users read while status was still true.
	 */
	public List<RoomMember> parse() {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

		try {
			SAXParser parser = saxParserFactory.newSAXParser();
			handler = new GetCheckinersXmlHandler();
			
			parser.parse(new ByteArrayInputStream(inputData), handler);

			setResponseStatus(handler.getResponseStatus());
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

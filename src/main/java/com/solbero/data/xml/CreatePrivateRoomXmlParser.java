package com.solbero.data.xml;

import com.solbero.PrivateRoom;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Runs CreatePrivateRoomXmlHandler over an in-memory XML response.
 */
public class CreatePrivateRoomXmlParser {
	
	
	private CreatePrivateRoomXmlHandler handler;
	
	
	/**
	 * The byte array containing the data in xml format.
	 */
	private byte[] inputData;
	

	/**
	 * 
	 * @param inputData
	 *          The byte array containing the data in xml format.
	 */
	public CreatePrivateRoomXmlParser(byte[] inputData) {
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
	 * Returns null if parsing fails, and resStatus then keeps its previous value (false before any
	 * successful parse). Otherwise it returns the handler's room, which is null when no room
	 * element was read while status was ok.
	 */
	public PrivateRoom parse() {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

		try {
			SAXParser parser = saxParserFactory.newSAXParser();
			handler = new CreatePrivateRoomXmlHandler();
			
			parser.parse(new ByteArrayInputStream(inputData), handler);

			setResponseStatus(handler.getResponseStatus());
			return handler.getPrivateRoom();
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

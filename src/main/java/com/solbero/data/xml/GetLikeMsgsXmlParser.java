package com.solbero.data.xml;

import com.solbero.MessageText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Runs GetLikeMsgsXmlHandler over an in-memory XML response and returns only its text messages.
 */
public class GetLikeMsgsXmlParser {

	private GetLikeMsgsXmlHandler handler;

	/**
	 * The byte array containing the data in xml format.
	 */
	private byte[] inputData;

	/**
	 * 
	 * @param inputData
	 *          The byte array containing the data in xml format.
	 */
	public GetLikeMsgsXmlParser(byte[] inputData) {
		this.inputData = inputData;
	}

	/**
	 * The flag if the call was successful
	 */
	private boolean resStatus = true;

	public boolean getResponseStatus() {
		return resStatus;
	}

	public void setResponseStatus(boolean stat) {
		this.resStatus = stat;
	}

	/**
	 * Returns null if parsing fails. resStatus starts true here, so after a failed first parse
	 * getResponseStatus still reports true next to the null result.
	 */
	public ArrayList<MessageText> parse() {
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

		try {
			SAXParser parser = saxParserFactory.newSAXParser();
			handler = new GetLikeMsgsXmlHandler();

			parser.parse(new ByteArrayInputStream(inputData), handler);

			setResponseStatus(handler.getResponseStatus());
			return handler.getTextMessages();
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

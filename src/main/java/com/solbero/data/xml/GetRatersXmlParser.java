/*
 * Parses an in-memory raters response with a new SAX parser and GetRatersXmlHandler. It returns
 * the handler's members and copies the handler's status.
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

public class GetRatersXmlParser {

  private byte[] inputData;
  /**
   * False until a parse completes, and a failed parse leaves the earlier value.
   */
  private boolean resStatus;
  private GetRatersXmlHandler handler;

  public GetRatersXmlParser(byte[] inputData) {
    this.inputData = inputData;
  }

  public boolean getResponseStatus() {
    return resStatus;
  }

  public void setResponseStatus(boolean stat) {
    resStatus = stat;
  }

  /**
   * Returns null when setup, parsing or reading throws a checked exception, after printing it. A
   * NumberFormatException from the handler, such as one from a malformed stars value, is unchecked
   * and passes through to the caller.
   */
  public List<RoomMember> parse() {
    List<RoomMember> ret = null;

    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

    try {
      SAXParser parser = saxParserFactory.newSAXParser();

      handler = new GetRatersXmlHandler();

      parser.parse(new ByteArrayInputStream(inputData), handler);

      setResponseStatus(handler.getResponseStatus());
      ret = handler.getMembers();
    } catch (ParserConfigurationException e) {
      e.printStackTrace();
    } catch (SAXException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return ret;
  }
}

/*
 * Parses an in-memory member-list response with a new SAX parser and GetMembersXmlHandler. It
 * returns the handler's members and copies the handler's status.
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

public class GetMembersXmlParser {

  private byte[] inputData;
  /**
   * Defaults to false and is updated only after a parse that throws no checked exception. After a
   * failed parse it keeps its earlier value.
   */
  private boolean resStatus;
  private GetMembersXmlHandler handler;

  public GetMembersXmlParser(byte[] inputData) {
    this.inputData = inputData;
  }

  public boolean getResponseStatus() {
    return resStatus;
  }

  public void setResponseStatus(boolean stat) {
    resStatus = stat;
  }

  /**
   * Returns null when parser setup, XML parsing or reading fails; those exceptions are printed,
   * not rethrown. Each call builds a new handler and parses the same bytes again from scratch.
   */
  public List<RoomMember> parse() {
    List<RoomMember> ret = null;

    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

    try {
      SAXParser parser = saxParserFactory.newSAXParser();

      handler = new GetMembersXmlHandler();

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

/*
 * Parses an in-memory messages response with GetMsgsXmlHandler after turning off loading of
 * external general and parameter entities. It returns only the text messages that have a sender.
 */
package com.solbero.data.xml;

import com.solbero.MessageText;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class GetMsgsXmlParser {

  private byte[] inputData;
  /**
   * Starts true, unlike the member parsers, and changes only after a parse that throws no checked
   * exception.
   */
  private boolean resStatus = true;
  private GetMsgsXmlHandler handler;

  public GetMsgsXmlParser(byte[] inputData) {
    this.inputData = inputData;
  }

  public boolean getResponseStatus() {
    return resStatus;
  }

  public void setResponseStatus(boolean stat) {
    resStatus = stat;
  }

  /**
   * Returns null if parser setup, parsing or reading throws a checked exception, after printing
   * the stack trace.
   */
  public List<MessageText> parse() {
    List<MessageText> ret = null;

    SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
    // setFeature throws when a parser implementation does not recognise a feature. That exception
    // is ignored so parsing still runs, and the handler's resolveEntity still supplies empty
    // content for any entity it is asked to resolve.
    try {
      // do not resolve external entities from the server response
      saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    } catch (Exception e) {
      // the parser does not support these features
    }

    try {
      SAXParser parser = saxParserFactory.newSAXParser();

      handler = new GetMsgsXmlHandler();

      parser.parse(new ByteArrayInputStream(inputData), handler);

      setResponseStatus(handler.getResponseStatus());

      // getTextMessages returns a new filtered list, not the handler's full message list.
      ret = handler.getTextMessages();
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

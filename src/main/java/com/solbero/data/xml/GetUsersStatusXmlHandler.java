/*
 * SAX callback handler that turns a user-status response into RoomMember objects holding fid, name
 * and isonline, one for each user element. startDocument creates the list and buffers,
 * startElement builds a member from each user element's attributes, and endElement adds it at the
 * user end tag. Text inside the res element sets resStatus, and while it is false later users are
 * skipped. Results are read with getMembers and getResponseStatus once parsing has finished.
 */
package com.solbero.data.xml;

import com.solbero.RoomMember;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUsersStatusXmlHandler extends DefaultHandler {
  private static final String CHAT_TAG = "chat";
  private static final String FID = "fid";
  private static final String NAME = "name";
  private static final String ISONLINE = "isonline";
  private static final String MEMBERS_TAG = "members";
  private static final String USER_TAG = "user";
  private List<RoomMember> members;
  private HashMap<String, String> header;
  private HashMap<String, String> error;
  private StringBuilder builder;
  /**
   * Filled only between the res start and end tags, and read at the res end tag.
   */
  private StringBuilder stat;
  private boolean resElement = false;
  /**
   * Starts true, so users that come before any res element are still kept.
   */
  private boolean resStatus = true;
  private RoomMember currentMember;

  public List<RoomMember> getMembers() {
    return members;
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
  public InputSource resolveEntity(String publicId, String systemId) {
    // External entities are replaced by empty content instead of being loaded
    return new InputSource(new StringReader(""));
  }

  @Override
   public void characters(char[] ch, int start, int length)
         throws SAXException
   {
      super.characters(ch, start, length);
      // SAX may deliver one text node in several calls, so the buffers append.
      this.builder.append(ch, start, length);

      if (resElement) {
        stat.append(ch, start, length);
      }
   }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    this.members = new ArrayList<RoomMember>();
    this.builder = new StringBuilder();
    this.stat = new StringBuilder();
  }

  @Override
  public void startElement(String uri, String localName, String name,
      Attributes attributes) throws SAXException {
    super.startElement(uri, localName, name, attributes);

    if (localName.equalsIgnoreCase("res"))
      resElement = true;
    else if (localName.equalsIgnoreCase(USER_TAG) && resStatus) {
      currentMember = new RoomMember();
      currentMember.setFbUserId(attributes.getValue(FID));
      // The SAX parser decodes entities once and unescapeXml a second time, so a raw "a &amp;amp;
      // b" becomes "a & b".
      currentMember.setName(StringEscapeUtils.unescapeXml(attributes.getValue(NAME)));
      // isonline is kept as the raw attribute string, or as null when it is missing. No badge
      // count is read in this handler.
      currentMember.setOnlineStr(attributes.getValue(ISONLINE));
    } else if (localName.equalsIgnoreCase(MEMBERS_TAG)) {
    } else if (localName.equalsIgnoreCase(CHAT_TAG)) {
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName)
      throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equalsIgnoreCase("res")) {
      resElement = false;
      String res = stat.toString();
      // Exact match: "\nok\n" gives true, while "ok" or " ok " gives false.
      resStatus = res.toString().equals("\nok\n");
    }

    // A member is added only while resStatus is true, and currentMember is not cleared after being
    // added.
    if (currentMember != null) {
      if (localName.equalsIgnoreCase(USER_TAG) && resStatus) {
        members.add(currentMember);
      } else if (localName.equalsIgnoreCase(MEMBERS_TAG)) {

      } else if (localName.equalsIgnoreCase(CHAT_TAG)) {
      }
    }
    // Reset after every end tag so the next element's text starts empty.
    builder.setLength(0);
    stat.setLength(0);
  }

}

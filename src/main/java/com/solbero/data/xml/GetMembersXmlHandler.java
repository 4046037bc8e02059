/*
 * SAX callback handler that turns a member-list response into RoomMember objects, one for each
 * user element, built from that element's attributes. A SAXParser calls startDocument first, which
 * creates the list and the two text buffers, then calls characters, startElement and endElement in
 * document order. Text inside the res element is gathered separately and decides resStatus. Once
 * that status is false, later user elements are neither built nor added. getMembers and
 * getResponseStatus are meant to be read after parsing has finished.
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

public class GetMembersXmlHandler extends DefaultHandler {
  private static final String CHAT_TAG = "chat";
  private static final String FID = "fid";
  private static final String NAME = "name";
  private static final String ISONLINE = "isonline";
  private static final String NUM_OF_BADGES = "num_of_badges";
  private static final String MEMBERS_TAG = "members";
  private static final String USER_TAG = "user";
  /**
   * Created in startDocument, so it is null until parsing starts, and each parsed document begins
   * with an empty list.
   */
  private List<RoomMember> members;
  private HashMap<String, String> header;
  private HashMap<String, String> error;
  private StringBuilder builder;
  /**
   * Holds only the text of the currently open res element, which endElement reads to set
   * resStatus.
   */
  private StringBuilder stat;
  private boolean resElement = false;
  /**
   * Starts true, so user elements that appear before any res element are still collected.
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
      // SAX may split one text node across several calls, so both buffers append rather than
      // assign.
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
      // The SAX parser has already decoded one level of entities, and unescapeXml decodes a second
      // level. For example, a raw attribute "Tom &amp;amp; Jerry" arrives here as "Tom &amp;
      // Jerry" and is stored as "Tom & Jerry".
      currentMember.setName(StringEscapeUtils.unescapeXml(attributes.getValue(NAME)));
      currentMember.setOnlineStr(attributes.getValue(ISONLINE));
      // Integer.parseInt throws NumberFormatException when num_of_badges is absent (getValue gives
      // null) or is not a plain integer. That unchecked exception ends the parse and is not caught
      // by the parser class.
      currentMember.setNumOfBadges(Integer.parseInt(attributes.getValue(NUM_OF_BADGES)));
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
      // The server reports success as "ok" on its own line
      String res = stat.toString();
      // The comparison is exact: "<res>\nok\n</res>" gives true, while "<res>ok</res>" or text
      // with extra spaces gives false.
      resStatus = res.toString().equals("\nok\n");
    }

    // A member is added only at a user end tag and only while resStatus is true. currentMember
    // still points at the last built member afterwards.
    if (currentMember != null) {
      if (localName.equalsIgnoreCase(USER_TAG) && resStatus) {
        members.add(currentMember);
      } else if (localName.equalsIgnoreCase(MEMBERS_TAG)) {

      } else if (localName.equalsIgnoreCase(CHAT_TAG)) {
      }
    }
    // Both buffers are emptied after every end tag, so each element's text is counted from the
    // previous closing tag.
    builder.setLength(0);
    stat.setLength(0);
  }

}

/*
 * SAX callback handler that turns a raters response into RoomMember objects. It reads fid, name,
 * isonline and num_of_badges from each user element's attributes and a star count from the text of
 * stars elements. startDocument creates the list and three text buffers. startElement builds a
 * member or marks the start of stars text. endElement sets resStatus from the res text, applies
 * stars to the latest member and adds members at their user end tags. Once resStatus is false,
 * later user elements are skipped.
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

public class GetRatersXmlHandler extends DefaultHandler {
  private static final String CHAT_TAG = "chat";
  private static final String FID = "fid";
  private static final String NAME = "name";
  private static final String ISONLINE = "isonline";
  private static final String NUM_OF_BADGES = "num_of_badges";
  private static final String MEMBERS_TAG = "members";
  private static final String USER_TAG = "user";
  private static final String CHECKIN_USER_TAG = "checkin_user";
  private static final String STARS_TAG = "stars";

  private List<RoomMember> members;
  private HashMap<String, String> header;
  private HashMap<String, String> error;
  private StringBuilder builder;
  private StringBuilder stat;
  /**
   * Collects the text of the current stars element, but only while no res element is open, because
   * characters fills stat first.
   */
  private StringBuilder startsString;
  private boolean resElement = false;
  private boolean resStatus = true;
  /**
   * True between the stars start and end tags.
   */
  private boolean starsElement = false;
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
      this.builder.append(ch, start, length);

      if (resElement) {
        stat.append(ch, start, length);
      } else if (starsElement) {
        // Because of the else-if, stars text inside an open res element goes only to stat.
        startsString.append(ch, start, length);
      }
   }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    this.members = new ArrayList<>();
    this.builder = new StringBuilder();
    this.stat = new StringBuilder();
    this.startsString = new StringBuilder();
  }

  @Override
  public void startElement(String uri, String localName, String name, Attributes attributes)
      throws SAXException {
    super.startElement(uri, localName, name, attributes);

    // This check is not part of the chain below, but no name can match both res and user, so the
    // two still act as one dispatch.
    if (localName.equalsIgnoreCase("res"))
      resElement = true;
    if (localName.equalsIgnoreCase(USER_TAG) && resStatus) {
      currentMember = new RoomMember();
      currentMember.setFbUserId(attributes.getValue(FID));
      currentMember.setName(StringEscapeUtils.unescapeXml(attributes.getValue(NAME)));
      currentMember.setOnlineStr(attributes.getValue(ISONLINE));
      // num_of_badges must be present and a plain integer; otherwise Integer.parseInt throws
      // NumberFormatException, which ends the parse.
      currentMember.setNumOfBadges(Integer.parseInt(attributes.getValue(NUM_OF_BADGES)));
    } else if (localName.equalsIgnoreCase(STARS_TAG)) {
        // Stars text is collected whatever the value of resStatus.
        starsElement = true;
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
      resStatus = res.toString().equals("\nok\n");
    }
    else if (localName.equalsIgnoreCase(STARS_TAG)) {
        starsElement = false;
        String stars = startsString.toString();
        // Applies to the member started last. A stars element inside a user element sets the count
        // before that member is added, and one after the user end tag changes the same, already
        // added object. parseInt does not trim, so "<stars>4</stars>" gives 4 while "<stars> 4
        // </stars>" throws NumberFormatException.
        currentMember.SetNumOfRoomStars(Integer.parseInt(stars));
      }


    if (currentMember != null) {
      if (localName.equalsIgnoreCase(USER_TAG) && resStatus) {
        members.add(currentMember);
      } else if (localName.equalsIgnoreCase(MEMBERS_TAG)) {

      } else if (localName.equalsIgnoreCase(CHAT_TAG)) {
      }
    }
    // All three buffers are cleared at every end tag, so stars text must not be split by child
    // elements.
    builder.setLength(0);
    stat.setLength(0);
    startsString.setLength(0);
  }

}

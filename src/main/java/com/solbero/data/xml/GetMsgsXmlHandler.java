/*
 * SAX callback handler that turns a messages response into MessageText objects. Each message gets
 * the room id and type of the most recent rooms_msgs element. startDocument creates the list and
 * buffers, and startElement builds a message from the attributes of each message element.
 * endElement fills the message's user name, text, sender and like counts from the text of its
 * child elements, then adds it to the list at the message end tag. Text under res sets resStatus,
 * and while that is false no rooms or messages are read. Text inside admin_messages is dropped.
 */
package com.solbero.data.xml;

import android.text.TextUtils;
import android.util.Log;

import com.solbero.ChatinMessage;
import com.solbero.MessageText;
import com.solbero.utils.LogTag;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetMsgsXmlHandler extends DefaultHandler {
  private static final String TAG = "GetMsgsXmlHandler";
  private static final String CHAT_TAG = "chat";
  private static final String MESSAGES_TAG = "messages";
  private static final String ROOM_MESSAGES_TAG = "rooms_msgs";
  private static final String MESSAGE_TAG = "message";
  private static final String USER_NAME = "user_name";
  private static final String ID = "id";
  private static final String ADDED = "added";
  private static final String ROOM_TYPE = "room_type";
  private static final String USER = "user";
  private static final String ROOM_ID = "room_id";
  private static final String TEXT = "text";
  private static final String NUM_LIKE = "num_like";
  private static final String NUM_DISLIKE = "num_dislike";
  private static final String ADMIN_MESSAGES = "admin_messages";
  private static final String LOG_TAG = "MyLogs";

  private List<ChatinMessage> messages;
  private HashMap<String, String> header;
  private HashMap<String, String> error;
  private StringBuilder builder;
  private StringBuilder stat;
  /**
   * Defaults to 0 and keeps the last rooms_msgs value. A message element that comes before any
   * rooms_msgs element therefore gets room id 0 and a null room type.
   */
  private long currentRoomId;
  private String currentRoomType;
  private ChatinMessage currentMessage;
  private boolean resElement = false;
  private boolean resStatus = true;
  /**
   * Set at the admin_messages start tag and cleared at its end tag. As a single flag it does not
   * count nesting.
   */
  private boolean isIgnoredElement;

  /**
   * Builds a new list on each call, keeping only MessageText entries with a non-empty sender.
   * TextUtils.isEmpty treats both null and "" as empty, so a message whose sender was never filled
   * is logged and left out. It must run after parsing, because messages is null until
   * startDocument.
   */
  public ArrayList<MessageText> getTextMessages() {
    ArrayList<MessageText> txtMessages = new ArrayList<MessageText>();
    for (ChatinMessage msg : this.messages) {
      if (msg instanceof MessageText) {
        if (TextUtils.isEmpty(msg.getFromFbId()))
          LogTag.e(TAG, "Error, message with empty sender!!!");
        else
          txtMessages.add((MessageText) msg);
      }
    }
    return txtMessages;
  }

  public List<ChatinMessage> getMessages() {
    return messages;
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
  
  public void setResponseStatus(boolean stat) {
    resStatus = stat;
  }

  @Override
  public InputSource resolveEntity(String publicId, String systemId) {
    // External entities are replaced by empty content instead of being loaded
    return new InputSource(new StringReader(""));
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    // Text inside admin messages is skipped
    if (!isIgnoredElement){
         super.characters(ch, start, length);
          this.builder.append(ch, start, length);

          if (resElement) {
            stat.append(ch, start, length);
          }
      }

  }

  @Override
  public void startDocument() throws SAXException {
    super.startDocument();
    this.messages = new ArrayList<ChatinMessage>();
    this.builder = new StringBuilder();
    this.stat = new StringBuilder();
  }

  @Override
  public void startElement(String uri, String localName, String name,
      Attributes attributes) throws SAXException {
    // Only this start tag skips the dispatch below. Child elements of admin_messages still go
    // through it; characters drops only their text.
    if (localName.equalsIgnoreCase(ADMIN_MESSAGES)) {
        isIgnoredElement  = true;
    }
    else{
        super.startElement(uri, localName, name, attributes);
        if (localName.equalsIgnoreCase("res"))
            resElement = true;
        else if (localName.equalsIgnoreCase(ROOM_MESSAGES_TAG) && resStatus) {
            // Long.parseLong throws NumberFormatException when room_id is missing or not a whole
            // number, and that unchecked exception ends the parse.
            currentRoomId = Long.parseLong(attributes.getValue(ROOM_ID));
            currentRoomType = attributes.getValue(ROOM_TYPE);
        } else if (localName.equalsIgnoreCase(MESSAGE_TAG) && resStatus) {
            Log.d(LOG_TAG, attributes.toString());
            // Each message element creates a new object, so a message's fields come only from its
            // own attributes and children. The added attribute fails the same way as room_id when
            // it is absent or not numeric.
            currentMessage = new MessageText();
            ((MessageText) currentMessage).setRoom_id(currentRoomId);
            ((MessageText) currentMessage).setRoom_type(currentRoomType);
            ((MessageText) currentMessage).setMsg_added(Long.parseLong(attributes.getValue(ADDED)));
            ((MessageText) currentMessage).setLast_id(attributes.getValue(ID));
        } else if (localName.equalsIgnoreCase(MESSAGES_TAG)) {
        } else if (localName.equalsIgnoreCase(CHAT_TAG)) {
        }

    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    super.endElement(uri, localName, qName);

    if (localName.equalsIgnoreCase("res")) {
      resElement = false;
      // Only the exact text "\nok\n" between the res tags counts as success.
      resStatus = stat.toString().equals("\nok\n");
    }

    if (localName.equalsIgnoreCase(ADMIN_MESSAGES)) {
      isIgnoredElement = false;
    }

    // builder holds only the text since the previous end tag. For "<message>\n<text> hi </text>"
    // it holds "\n hi " at the text end tag, and trim stores "hi". Child values are taken only
    // while a message exists and resStatus is true.
    if (currentMessage != null && resStatus) {
      if (localName.equalsIgnoreCase(MESSAGE_TAG)) {
        // The message is added at its own end tag, after its child end tags have already filled
        // its fields.
        messages.add(currentMessage);
      } else if (qName.equalsIgnoreCase(USER_NAME)) {
        ((MessageText) currentMessage).setUserName(builder.toString().trim());
      } else if (qName.equalsIgnoreCase(TEXT)) {
        ((MessageText) currentMessage).setText(builder.toString().trim());
      } else if (qName.equalsIgnoreCase(USER)) {
        ((MessageText) currentMessage).setFromFbId(builder.toString().trim());
      } else if (qName.equalsIgnoreCase(NUM_LIKE)) {
        ((MessageText) currentMessage).setmLikes(builder.toString().trim());
      } else if (qName.equalsIgnoreCase(NUM_DISLIKE)) {
        ((MessageText) currentMessage).setmDislikes(builder.toString().trim());
      } else if (localName.equalsIgnoreCase(MESSAGES_TAG)) {
      } else if (localName.equalsIgnoreCase(CHAT_TAG)) {
      }
    }
    // Clearing after each end tag is what limits builder to one child element's text in the
    // branches above.
    builder.setLength(0);
    stat.setLength(0);
  }
}

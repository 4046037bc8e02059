/*
 * Sends chat messages to the server and tracks their status, polls the server for new messages,
 * and turns each fetched XML reply into stored messages, private rooms, broadcasts and
 * notifications. One shared instance from getInstance holds the application context and soft
 * references to a message listener and a room listener; alarm broadcasts reach onReceive and are
 * passed on to that instance. Server calls take this object as their callback. onResponseReceived
 * marks sends as sent and passes fetch results to handleFetchedMessages, while onError counts send
 * retries in a preference map and sets a backoff alarm that later runs sendPendingMessages.
 * Polling is switched on and off by a preference flag, and each poll alarm schedules the next one
 * before it fetches.
 */
package com.solbero.data;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.solbero.ChatinMessage;
import com.solbero.MessageHandler;
import com.solbero.MessageText;
import com.solbero.PrivateRoom;
import com.solbero.PrivateRoomManager;
import com.solbero.R;
import com.solbero.Room;
import com.solbero.RoomMember;
import com.solbero.UserMe;
import com.solbero.communication.RequestType;
import com.solbero.communication.Server;
import com.solbero.communication.workerService.BaseResponse;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.MessageManager.MessageStatus;
import com.solbero.data.xml.GetAdminMsgsXmlHandler;
import com.solbero.data.xml.GetMsgsXmlHandler;
import com.solbero.ui.PrivateChatActivity;
import com.solbero.utils.LogTag;
import com.solbero.utils.NotificationFactory;
import com.solbero.utils.PrefTreeMap;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * Acts both as the broadcast receiver for its own alarm actions and as the network callback for
 * send and fetch requests, so both paths end up in the same singleton state.
 */
public class IPMessageManager extends BroadcastReceiver implements NetworkManager.CommunicationsListener {
    private static final int SECOND_IN_MILLI = 1000;

    /**
     * This action and the two below are the Intent actions of the alarms set by schedule;
     * onReceive dispatches on them.
     */
    private static final String ACTION_RETRY_SEND_IP_MESSAGE = "com.zlango.zms.RETRY_SEND_IP_ACTION";

    private static final String ACTION_RETRY_FETCH_IP_MESSAGE = "com.zlango.zms.RETRY_FETCH_IP_ACTION";

    private static final String ACTION_DO_POLLING = "com.zlango.zms.DO_POLLING";

    public static final String PREF_POLLING_ENABLED = "pref_ip_polling";

    private static final String PENDING_DOWNLOAD_MESSAGES_PREF = "pending_download_messages_pref";

    private static final String C2DM_FULLY_DOWNLOADED_MESSAGES_PREF = "c2dm_fully_downloaded_messages_pref";

    private static final String PREF_NEXT_IP_MESSAGE_RETRY = "pref_next_ip_retry";

    private static final String PREF_FETCH_RETRY_COUNTER = "pref_next_fetch_messages_retry";

    /**
     * Preference map from message id (as a string) to the number of send attempts so far (as a
     * string), shared by scheduelRetry and resendMessage.
     */
    private static final String PREF_PENDING_MESSAGES = "pref_pending_messages";

    private static final String PREF_DO_POLLING = "pref_do_polling";

    /**
     * Intent extra keys read by onIncomingMessage for sender, text, encoding and message id.
     */
    private static final String IP_MESSAGE_SENDER_KEY = "s";

    private static final String IP_MESSAGE_TEXT_KEY = "m";

    private static final String IP_MESSAGE_ENCODING_KEY = "z";

    private static final String IP_MESSAGE_ID_KEY = "i";

    private static final String TAG = "IPMessageManager";

    private static final String PREF_CHAT_MODE = "pref_chat_mode";

    private static final String PREF_NEXT_POLL = "pref_next_poll";

    /**
     * StringTokenizer treats each character as its own delimiter, so both ';' and ',' split a
     * delivery report.
     */
    private static final String DELIVERY_REPORT_DELIMITERS = ";,";

    private Context mApplicationContext;

    /**
     * Held softly, so the listener can be reclaimed; every use checks both the reference and get()
     * for null.
     */
    private SoftReference<MessageManager.MessagesListener> mMessagesListener;

    public static final String SENT_MESSAGE_ID = "sent_message_id";

    public static String NEW_PRIVATE_MESSAGE_INTENT_ACTION = "new_private_message_intent";

    /**
     * Receives GET_NEW_MESSAGES responses after handleFetchedMessages has stored them.
     */
    private SoftReference<Room> mRoomListener;

    /**
     * Retry limit used by both scheduelRetry and resendMessage; once a message's stored count
     * reaches it, the message is marked failed.
     */
    int NUM_OF_RETRIES = 5;

    public static String NEW_PRIVATE_MESSAGE_ROOM_ID ="message_room_id";


    /**
     * The receiver object the system creates here holds no state of its own, so each action is
     * forwarded to the singleton, which owns the context and the listeners.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RETRY_SEND_IP_MESSAGE.equals(intent.getAction())) {
            getInstance(context).sendPendingMessages();
        } else if (ACTION_RETRY_FETCH_IP_MESSAGE.equals(intent.getAction())) {
            getInstance(context).fetchMessagesAsync();
        } else if (ACTION_DO_POLLING.equals(intent.getAction())) {
            getInstance(context).checkPolling();
        }
    }

    /*Singleton*/
    private static IPMessageManager sInstance;


    /**
     * Creates the instance on first use and stores only the application context, so the singleton
     * never holds on to an Activity passed in as context.
     */
    public static IPMessageManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new IPMessageManager();
            sInstance.init(context);
        }
        return sInstance;
    }


    private void init(Context context) {
        mApplicationContext = context.getApplicationContext();
    }


    /**
     * Returns the locally stored message at once; the server result later updates its status
     * through onResponseReceived or onError.
     */
    public MessageText sendMessage(long roomId, String text, String roomType, MessageManager.MessagesListener listener) {

        // The message is stored locally as pending before the server call. The send result
        // later marks it sent, or retries and failure move it on.
        MessageText msg = MessageManager.sharedInstance(mApplicationContext).addNewMessage(
                text, System.currentTimeMillis(), roomId, MessageStatus.IP_MESSAGE_TYPE_PENDING_SEND,
                UserMe.getFbUserId());

        // Each send replaces the listener, so only the last caller's listener gets the refresh in
        // handleRecievedMessages.
        mMessagesListener = new SoftReference<MessageManager.MessagesListener>(listener);
        // A "p" room type marks a private room; the broadcast carries the room id so that a
        // private chat screen can refresh before the server replies.
        if("p".equals(roomType))
        {
            sendPrivateMessageIntent(msg);
        }
        Server.sendMessageAsync(UserMe.getFbUserId(), String.valueOf(roomId), msg.getId(), text,
                roomType, this, mApplicationContext);
        return msg;
    }


    /**
     * Decodes the encoding extra from URL form when it is present, then only logs the four extras;
     * nothing is stored.
     */
    public void onIncomingMessage(Intent intent) {
        String messageTxt = intent.getStringExtra(IP_MESSAGE_TEXT_KEY);
        String encoding = intent.getStringExtra(IP_MESSAGE_ENCODING_KEY);
        try {
            if (!TextUtils.isEmpty(encoding)) {
                encoding = URLDecoder.decode(encoding, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
        }
        String sender = intent.getStringExtra(IP_MESSAGE_SENDER_KEY);
        String messageId = intent.getStringExtra(IP_MESSAGE_ID_KEY);
        LogTag
                .d(TAG, "incoming message : i = " + messageId + " m = " + messageTxt + " z = "
                        + encoding + " s = " + sender);
    }


    /**
     * Fetches new messages from the server on a background thread.
     */
    public void fetchMessagesAsync() {
        Runnable fetchMessagesRunnable = new Runnable() {
            
            @Override
            public void run() {
                // sInstance is passed as the listener, so the result comes back to
                // onResponseReceived as GET_NEW_MESSAGES.
                Server.getNewMessagesAsync(UserMe.getFbUserId(),
                    IPMessageManager.sInstance, mApplicationContext);
            }
        };
        
        // Runs the request start off the caller's thread, because the alarm path reaches this from
        // onReceive on the main thread.
        Thread fetchMessagesThread = new Thread(fetchMessagesRunnable);
        fetchMessagesThread.setPriority(Thread.MAX_PRIORITY);
        fetchMessagesThread.start();
    }


    /**
     * timeout is an absolute wall-clock time in milliseconds; RTC_WAKEUP wakes the device at that
     * time and broadcasts an Intent whose action is eventType.
     */
    private void schedule(long timeout, String eventType) {
        LogTag.v(TAG, "schedule IP message retry to wake at :"
                + new Date(timeout).toGMTString() + " with action : " + eventType);
        try {
            AlarmManager alarmManager = (AlarmManager) mApplicationContext
                    .getSystemService(Context.ALARM_SERVICE);
            Intent retryIntent = new Intent(eventType);
            // With request code 0 and no flags, the PendingIntent for a given action is the same
            // each time, so setting it again replaces that action's earlier alarm instead of
            // adding one.
            PendingIntent mAlarmSender = PendingIntent
                    .getBroadcast(mApplicationContext, 0, retryIntent, 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeout, mAlarmSender);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
    }


    @Override
    public void onResponseReceived(BaseResponse response) {


        // mRequestType selects the branch; any other request type is ignored.
        switch (response.mRequestType) {
            case RequestType.SEND_MSG:
                LogTag.v(TAG, "recieved send IP message result");
                // Bundle.getLong returns 0 when the extra is absent, so 0 means there is no
                // message id to update.
                long sentMessegeId = response.mExtras.getLong(SENT_MESSAGE_ID);
                if (sentMessegeId != 0) {
                    MessageManager.sharedInstance(mApplicationContext).changeMessageStatus(
                            sentMessegeId, MessageStatus.IP_MESSAGE_TYPE_SENT);
                }
                break;
            case RequestType.GET_NEW_MESSAGES: {
                LogTag.v(TAG, "recieved fetch IP message result :" + response.getStatusMessage());
                handleFetchedMessages(response.getStatusMessage());
                if (mRoomListener != null && mRoomListener.get() != null)
                {
                    mRoomListener.get().onResponseReceived(response);
                }
                break;
            }
        }

    }

    @Override
    public void onError(BaseResponse response) {


        switch (response.mRequestType) {
            // A failed send goes into retry bookkeeping; a failed fetch is only logged and leaves
            // the fetch retry counter as it was.
            case RequestType.SEND_MSG:
                long messageId = response.mExtras.getLong(SENT_MESSAGE_ID);
                scheduelRetry(messageId);
                break;
            case RequestType.GET_NEW_MESSAGES: {
                LogTag.e(TAG, "error fetching messages " + response.getStatusMessage());
                break;
            }
        }

    }


    /**
     * Reads the attempt count for the message; at NUM_OF_RETRIES or more it marks the message
     * failed and drops its entry, otherwise it arms a backoff alarm for sendPendingMessages. The
     * count is only raised in resendMessage.
     */
    private void scheduelRetry(long messageId) {
 
         PrefTreeMap retriesTable =
         SettingsManager.getSharedInstance().getPrefTreeMap(PREF_PENDING_MESSAGES);
         int retries = 0;
         String numOfRetriesString = retriesTable.get(String.valueOf(messageId));
         if(!TextUtils.isEmpty(numOfRetriesString) )
         {
             retries =  Integer.valueOf(numOfRetriesString);
         }
         if (retries >= NUM_OF_RETRIES)
         {
             LogTag.v(TAG, "marking message as failed : id = " + messageId);
             MessageManager.sharedInstance(mApplicationContext).changeMessageStatus(messageId, MessageStatus.IP_MESSAGE_TYPE_FAILED);
             retriesTable.remove(String.valueOf(messageId));
         }
         else
         {
             // The attempt count indexes the backoff resource array, in seconds; for example, with
             // 2 attempts and an entry of 60 at index 2, nextTry is now plus 60000 ms.
             long nextTrySeconds = mApplicationContext.getResources().getIntArray(R.array.conf_retry_ip_send_backoff)[retries];
             // retry in nextTrySeconds
             long nextTry = System.currentTimeMillis() + nextTrySeconds * SECOND_IN_MILLI;
             long currentNextTry = SettingsManager.getSharedInstance().getPrefLong(
                     PREF_NEXT_IP_MESSAGE_RETRY, 0);
             if (currentNextTry < System.currentTimeMillis())
             {
                 // if the previous time is passed change it to 0 so that we
                 // are sure to set the next alarm.
                 currentNextTry = 0;
             }
             // Only an earlier time or a free slot replaces the pending alarm. For example, a
             // stored retry 120 s ahead stays when the new one is 300 s ahead, and it is replaced
             // when the new one is 30 s ahead. Since sendPendingMessages resends every pending
             // message, one alarm covers them all.
             if (nextTry < currentNextTry || currentNextTry == 0)
             {
                 SettingsManager.getSharedInstance().setPrefLong(PREF_NEXT_IP_MESSAGE_RETRY, nextTry);
                 schedule(nextTry, ACTION_RETRY_SEND_IP_MESSAGE);
             }
         }
         // The map is written back in both branches, so the removal of a failed id is also saved.
         SettingsManager.getSharedInstance().setPrefTreeMap(PREF_PENDING_MESSAGES, retriesTable);
    }

    /// ////////////////////////////////////////////////////////
    // handling fetched messages.
    // ////////////////////////////////////////////////////////


    private void handleFetchedMessages(String statusMessage) {
        SAXParserFactory mFactory = SAXParserFactory.newInstance();
        try {
            // do not resolve external entities from the server response
            mFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            mFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (Exception e) {
            // the parser does not support these features
        }
        SAXParser mParser;
        try {
            mParser = mFactory.newSAXParser();
            GetMsgsXmlHandler handler = new GetMsgsXmlHandler();
            // A fresh stream is built for each parse because the first parse consumes its input.
            mParser.parse(new ByteArrayInputStream(statusMessage.getBytes()), handler);
            List<MessageText> textMessages = handler.getTextMessages();
            GetAdminMsgsXmlHandler adminHandler = new GetAdminMsgsXmlHandler();
            mParser.parse(new ByteArrayInputStream(statusMessage.getBytes()), adminHandler);
            List<ChatinMessage> adminMessages = adminHandler.getMessages();

            if (textMessages != null && !textMessages.isEmpty())
            {
                handleRecievedMessages(textMessages);
            }
            // Admin messages go straight to MessageHandler one by one, whether or not there were
            // text messages.
            for (ChatinMessage message : adminMessages)
            {
                MessageHandler.handleNewMessage(message, mApplicationContext);
            }
            SettingsManager.getSharedInstance().setPrefInt(PREF_FETCH_RETRY_COUNTER, 0);
            // if there are no messages - do nothing.
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        catch (SAXException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Drops the user's own messages, stores the rest, creates missing private rooms, and
     * broadcasts private messages. It refreshes the listener with public messages only, then posts
     * notifications for private ones. Messages whose room type is null are skipped here and get no
     * notification.
     */
    private void handleRecievedMessages(List<MessageText> messages) {
        filterSelfMessages(messages);
        ArrayList<MessageText> publicMessages = new ArrayList<>();
        // Holds the result for the last private message seen; when that message created a new
        // room, the public listener is not refreshed.
        boolean isRoomCreated = false;
        for (MessageText message : messages)
        {
            if (message.getRoom_type() != null) {
                boolean isPrivateMsg = message.getRoom_type().equals("p");
                if(isPrivateMsg)
                {
                    isRoomCreated = CreateNewPrivateRoomIfNeeded(message);
                }

                // This always passes after filterSelfMessages, since that call already removed
                // messages from the user.
                if (!message.getFromFbId().equals(UserMe.getFbUserId()))
                {
                    MessageManager.sharedInstance(mApplicationContext).addOrUpdateMessage(message);
                    if (isPrivateMsg)
                    {
                        sendPrivateMessageIntent(message);
                    }
                    else
                    {
                        //For public room
                        publicMessages.add(message);
                    }
                }
            }
        }
        if(mMessagesListener != null && mMessagesListener.get() != null && !isRoomCreated)
        {
            mMessagesListener.get().onRefreshMessageList(publicMessages);
        }
        // Gets the list after filtering, so the user's own messages never cause a notification.
        showNewMessagesNotification(messages);
    }


    private void sendPrivateMessageIntent(MessageText message) {
        Intent newMessageIntent = new Intent(NEW_PRIVATE_MESSAGE_INTENT_ACTION);
        newMessageIntent.putExtra(NEW_PRIVATE_MESSAGE_ROOM_ID, message.getRoom_id());
        mApplicationContext.sendBroadcast(newMessageIntent);
    }

    /**
     * True only when the top activity is the private chat screen and its selected room has this
     * id.
     */
    private boolean isInSpecificPrivateTalk(String roomId)
    {
        Room privateRoom = PrivateRoomManager.getInstance(mApplicationContext).getCurrentSelectedRoom();
        return (privateRoom != null && isPrivatChatFragment() && roomId.equals(privateRoom.getRoomId()));
    }

    /**
     * Returns true only when a room with this id did not exist and one was created. The new room
     * is named after the sender and has the sender as its one member, added with flag true.
     */
    private boolean CreateNewPrivateRoomIfNeeded(MessageText message)
    {
        boolean isCreated = false;
        //Create new private Room for this private user if room not exists
        if(message != null  && message.getRoom_type().equals("p"))
        {
            long roomId = message.getRoom_id();
            boolean isRoomExist = PrivateRoomManager.getInstance(mApplicationContext).isRoomExist(roomId);
            if(!isRoomExist) {
                String senderId = message.getFromFbId();
                //Create new private Room and set this user as a room member
                PrivateRoom privateRoom = new PrivateRoom(senderId, "" + roomId);
                String senderName = message.getUserName();
                RoomMember roomMember = new RoomMember(senderId, senderName, true);
                privateRoom.addMember(roomMember);
                privateRoom.setRoomName(senderName);
                LogTag.v(TAG, "create new Private room " + privateRoom.toString());
                PrivateRoomManager.getInstance(mApplicationContext).addPrivateRoom(privateRoom);
                isCreated = true;
            }

        }
        return  isCreated;
    }

    /**
     * Collects the matches first and removes them afterwards, because removing from the list
     * inside the for-each loop would throw ConcurrentModificationException.
     */
    private void filterSelfMessages(List<MessageText> messages) {
        Vector<MessageText> toRemove = new Vector<MessageText>();
        for (MessageText mes : messages)
        {
            if (mes.getFromFbId().equals(UserMe.getFbUserId()))
            {
                LogTag.v(TAG, "ignoring self message : " + mes);
                toRemove.add(mes);
            }
        }
        messages.removeAll(toRemove);

    }

    /**
     * Compares the class name of the top activity of the most recent task with the private chat
     * activity's name.
     */
    public boolean isPrivatChatFragment() {
        ActivityManager am = (ActivityManager)mApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
        Log.d("MyLogs","CURRENT Activity ::"
                + taskInfo.get(0).topActivity.getClassName());
        return taskInfo.get(0).topActivity.getClassName().equals("com.solbero.ui.PrivateChatActivity");

    }

    /**
     * Posts a notification for each private message unless the private chat screen is on top,
     * where the user already sees the conversation.
     */
    private void showNewMessagesNotification (List<MessageText> messagesForNotifications)
    {
        for (MessageText message : messagesForNotifications)
        {
            if (message != null  && message.getRoom_type() != null &&
                    message.getRoom_type().equals("p") &&
                    !isPrivatChatFragment())
            {
                LogTag.v(TAG, "notifying for message " + message);
                NotificationFactory.showPrivateMessageNotification(mApplicationContext, message.getUserName(), message
                        .getText(), message.getFromFbId());

            }
        }

    }

    /**
     * Builds a notification with a custom layout showing "sender: text" and opening the private
     * chat for the message's room when tapped. The context parameter hides the field of the same
     * name.
     */
    public void popNotificationPrivateMsg(MessageText message,
                                            Context mApplicationContext) {
        
        String senderName = message.getUserName();

        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) mApplicationContext
                .getSystemService(ns);

        int icon = R.drawable.chatinlogo_50;
        CharSequence tickerText = senderName;
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);

        RemoteViews contentView = new RemoteViews(
                mApplicationContext.getPackageName(),
                R.layout.custom_notification);
        contentView.setImageViewResource(R.id.image, icon);
        contentView.setTextViewText(R.id.title, "ChatIn");
        contentView.setTextViewText(R.id.text, senderName + ": "
                + message.getText());
        notification.contentView = contentView;

        Intent notificationIntent = new Intent(mApplicationContext,
                PrivateChatActivity.class);
        notificationIntent.putExtra(PrivateChatActivity.ROOM_ID, message.getRoom_id());
        PendingIntent contentIntent = PendingIntent.getActivity(
                mApplicationContext, 0, notificationIntent, 0);
        notification.contentIntent = contentIntent;

        // The fixed id makes each new notification replace the previous one.
        mNotificationManager.notify(NotificationFactory.PRIVATE_MESSAGE_NOTIFICATION_ID, notification);
    }


    /**
     * Parses the report on a new thread and marks the listed ids as delivered. For example,
     * "x;12,13" yields the tokens x, 12 and 13; x is skipped, so messages 12 and 13 become
     * delivered.
     */
    public void handleDeliveryReports(final String messagesIds) {
        Runnable getNewMessagesRunnable = new Runnable() {
            
            @Override
            public void run() {
                StringTokenizer stringTokenizer = new StringTokenizer(messagesIds, DELIVERY_REPORT_DELIMITERS);
                // the first token is not a message id
                stringTokenizer.nextElement();
                Vector<String> messageIdList = new Vector<String>();
                while (stringTokenizer.hasMoreElements()) {
                    messageIdList.add(stringTokenizer.nextToken());
                }
                moveSentMessagesToDelivered(messageIdList);
            }
        };
 
        Thread newMessagesThread = new Thread(getNewMessagesRunnable);
        newMessagesThread.setPriority(Thread.MAX_PRIORITY);
        newMessagesThread.start();
        
    }


    /**
     * Each id string is parsed as a long and its message set to delivered, in list order.
     */
    public void moveSentMessagesToDelivered(List<String> messageIds) {
        for (String messageId : messageIds)
        {
                // A non-numeric id throws and stops the rest of the list.
                MessageManager.sharedInstance(mApplicationContext)
                        .changeMessageStatus(Long.valueOf(messageId),
                                MessageStatus.IP_MESSAGE_TYPE_DELIVERED);
        }
    }

    /**
     * Clears only the flag; a poll alarm already set still fires, but checkPolling then neither
     * fetches nor reschedules, so the chain ends.
     */
    public void stopPolling() {
        SettingsManager.getSharedInstance().setPrefBoolean(PREF_DO_POLLING, false);
    }


    /**
     * The first poll is scheduled one interval from now, and only if the user preference (default
     * true) allows polling; the flag is set either way.
     */
    public void startPolling() {
        SettingsManager.getSharedInstance().setPrefBoolean(PREF_DO_POLLING, true);
        long nextPollTime = getPollingInterval() * SECOND_IN_MILLI + System.currentTimeMillis();
        boolean pollingEnabled = SettingsManager.getSharedInstance().getPrefBoolean(
                PREF_POLLING_ENABLED, true);
        if (pollingEnabled) {
            schedule(nextPollTime, ACTION_DO_POLLING);
        }
    }


    /**
     * Schedules the next alarm before starting the fetch, so the chain keeps going while the flag
     * stays set, whatever the fetch result.
     */
    private void checkPolling() {
        boolean shouldDoPolling = SettingsManager.getSharedInstance(mApplicationContext)
                .getPrefBoolean(PREF_DO_POLLING, false);
        if (shouldDoPolling) {
            long nextPollTime = getPollingInterval() * SECOND_IN_MILLI + System.currentTimeMillis();
            if (nextPollTime > 0) {
                schedule(nextPollTime, ACTION_DO_POLLING);
            }
            fetchMessagesAsync();
        }
    }


    /**
     * The tiers pick a polling period in seconds from battery level, chat mode and foreground
     * state, but the result is only logged.
     */
    private int getPollingInterval() {
        int interval = -1;

        boolean isForeground = true;
        boolean isChatMode = SettingsManager.getSharedInstance().getPrefBoolean(PREF_CHAT_MODE,
                false);

        int battLevel = 100;

        if (battLevel >= 80) {

            if (isChatMode) {
                interval = 5;
            } else if (isForeground) {
                interval = 3;
            } else {
                interval = 300;
            }

        } else if (battLevel >= 60) {

            if (isChatMode) {
                interval = 5;
            } else if (isForeground) {
                interval = 45;
            } else {
                interval = 300;
            }

        } else if (battLevel >= 40) {

            if (isChatMode) {
                interval = 10;
            } else if (isForeground) {
                interval = 60;
            } else {
                interval = 400;
            }

        } else if (battLevel >= 20) {

            if (isChatMode) {
                interval = 20;
            } else if (isForeground) {
                interval = 90;
            } else {
                interval = 600;
            }

        } else if (battLevel >= 0) {

            if (isChatMode) {
                interval = 20;
            } else if (isForeground) {
                interval = 120;
            } else {
                interval = 600;
            }
        }

        LogTag.v(TAG, "interval = " + interval);
        // Callers always get 7 seconds, so each poll is armed 7000 ms ahead.
        return 7;
    }

    public SoftReference<MessageManager.MessagesListener> getListener() {
        return mMessagesListener;
    }

    public void setListener(MessageManager.MessagesListener listener) {
        mMessagesListener = new SoftReference<MessageManager.MessagesListener>(listener);
    }

    public SoftReference<Room> getRoomListener() {
        return mRoomListener;
    }

    /**
     * The room is held softly and gets later GET_NEW_MESSAGES responses in onResponseReceived.
     */
    public void setRoomListener(Room room) {
        mRoomListener = new SoftReference<Room>(room);
    }


    public void addServerMessages(String roomId, List<MessageText> messages) {

    }

    /**
     * Resends every message the store reports as pending, on a background thread. The retry map is
     * loaded once, updated in memory by resendMessage for each message, and saved once after the
     * loop.
     */
    public void sendPendingMessages ()
    {Runnable sendPendingMessagesRunnable = new Runnable() {

        @Override
        public void run() {


            PrefTreeMap pendingMessages = SettingsManager.getSharedInstance().getPrefTreeMap(PREF_PENDING_MESSAGES);

            List<MessageText> pendingIpMessages = MessageManager.sharedInstance(mApplicationContext).getPendingMessages();

            for (MessageText message : pendingIpMessages)
            {
                resendMessage(message, pendingMessages);
            }

            SettingsManager.getSharedInstance().setPrefTreeMap(PREF_PENDING_MESSAGES, pendingMessages);

        }
    };

        Thread pendingMessagesThread = new Thread(sendPendingMessagesRunnable);
        pendingMessagesThread.setPriority(Thread.MAX_PRIORITY);
        pendingMessagesThread.start();
    }


    /**
     * Fails a message whose count has reached NUM_OF_RETRIES and removes its entry. Otherwise it
     * raises the count and sends the message again, with this object as callback, so a new error
     * goes back through scheduelRetry. For example, a stored "4" becomes "5" and the message is
     * sent; on the next pass 5 >= 5 marks it failed.
     */
    private void resendMessage(MessageText message, PrefTreeMap pendingMessages)
    {
        int retries = 0;
        String messageId = String.valueOf(message.getId());
        String retriesString = pendingMessages.get(messageId);
        if(!TextUtils.isEmpty(retriesString))
        {
            retries = Integer.valueOf(retriesString);
        }
        if (retries >= NUM_OF_RETRIES)
        {
            //For failed message
            LogTag.v(TAG, "message failed after "+ retries + "retries. id = " + messageId + " body = " + message.getText());
            pendingMessages.remove(messageId);
            MessageManager.sharedInstance(mApplicationContext).changeMessageStatus(Long.valueOf(messageId), MessageStatus.IP_MESSAGE_TYPE_FAILED);
        }
        else
        {
            LogTag.v(TAG, retries +"retries. id = " + messageId + " body = " + message.getText());
            // The counter is raised before the send. A message reaches the failed status
            // after NUM_OF_RETRIES resend attempts, whatever the server answered.
            pendingMessages.put(String.valueOf(messageId), String.valueOf(retries+1));
            Server.sendMessageAsync(String.valueOf(message.fbSenderId), String.valueOf(message.getRoom_id()), message.getId(), message.getText(), message.getRoom_type(), this, mApplicationContext);
        }
    }

}

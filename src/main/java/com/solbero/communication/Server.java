/*
 * Turns app actions such as rooms, messages, likes, login and location updates into HTTP requests
 * to a single backend endpoint, picking the server command with a "cmd" form field. Most methods
 * fill a Bundle with form fields, wrap it in a worker request tagged with a RequestType, register
 * the caller as the listener for that RequestType on the NetworkManager singleton, and then hand
 * the request to NetworkManager for sending. A few methods send the same fields as a GET query
 * string instead. The older synchronous methods build a URL or form, block until postData or
 * postForm returns a raw HttpResponse, and request then reads that response body into a String.
 * The sendAsyncRequest helpers pass a command string to the execute method of a new response
 * object.
 */
package com.solbero.communication;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.solbero.communication.workerService.BaseRequest;
import com.solbero.communication.workerService.HttpGetWorkerRequest;
import com.solbero.communication.workerService.HttpPostWorkerRequest;
import com.solbero.communication.workerService.NetworkManager;
import com.solbero.data.IPMessageManager;
import com.solbero.data.RoomCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no per-instance state: every field is static, so the instance methods CreateRoom,
 * registerServer, loginServer and logoutServer behave the same on any Server object and need one
 * only because they are not declared static.
 */
public class Server {
    public static final String BASE_IP_ADDRESS_PRODUCTION = "http://prod-host.example/web_proj/";
    public static final String BASE_IP_ADDRESS_STAGING = "http://staging-host.example:8080/web_proj/";
    public static final String BASE_IP_ADDRESS_STAGING1 = "http://192.168.1.6:8180/web_proj/";
    public static final String BASE_IP_ADDRESS_STAGING2 = "http://192.168.1.6:8080/web_proj/";
    public static final boolean USE_POST = true;

    /**
     * Mutable, but IP_ADDRESS below is computed from it only once, when the class is initialized.
     * Reassigning it later leaves IP_ADDRESS pointing at the old host, so switching servers at
     * runtime means reassigning both fields.
     */
    public static String BASE_IP_ADRESS = BASE_IP_ADDRESS_PRODUCTION;
    /**
     * The trailing "?" lets the GET and synchronous methods append "cmd=..." straight onto this
     * string to form a query. The POST workers and postForm use it as-is as the target URL and
     * send their fields in the body.
     */
    public static String IP_ADDRESS = BASE_IP_ADRESS + "FrontEnd?";

    private static final String TAG = "Server";

    /**
     * Creates a new AsyncCommonResponse for each call and passes the whole command string to its
     * execute; nothing is returned to the caller.
     */
    public static void sendAsyncRequest(String commandPost) {

        (new AsyncCommonResponse()).execute(commandPost);

    }

    /**
     * Calls category.toString() while the bundle is being filled, so a null category throws before
     * any listener is registered or any request is queued. The other string arguments go into the
     * bundle unchanged.
     */
    public static void CreateRoomAsync(String fid, String roomname, RoomCategory category, String description, String latitude,
                                       String longitude, String radius, String ismoving, NetworkManager.CommunicationsListener requester, Context c) {

        // Bundle keys are the form field names the server reads, and "cmd" selects the server-side
        // operation; renaming a key changes what the server receives.
        Bundle params = new Bundle();
        params.putString("cmd", "createroom");
        params.putString("fid", fid);
        params.putString("roomname", roomname);
        params.putString("latitude", latitude);
        params.putString("longitude", longitude);
        params.putString("radius", radius);
        params.putString("ismoving", ismoving);
        params.putString("category", category.toString());
        params.putString("description", description);

        // The RequestType given here is the same one used in addListener below. It is the only
        // link between this request and the listener that gets its result, so the two must always
        // match.
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.CREATE_REGULAR_ROOM, params);

        // The listener is registered before sendRequest, so it is already in place by the time the
        // request is handed to NetworkManager. Every async method below keeps this order.
        NetworkManager.getInstance().addListener(requester, RequestType.CREATE_REGULAR_ROOM);

        // Passes the application context rather than the caller's context, so the queued request
        // holds no reference to an Activity that may be destroyed before the response arrives.
        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}
	/**
	 * Sends cmd "updateroomlocation", while the synchronous updateRoomLocactionServer further down
	 * sends "updateroom" for the same kind of update.
	 */
	public static void updateRoomLocactionServerAsync(String fid, String roomid, String latitude,
											  String longitude, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "updateroomlocation");
		params.putString("fid", fid);
		params.putString("roomid", roomid);
		params.putString("latitude", latitude);
		params.putString("longitude", longitude);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.UPDATE_ROOM_LOCATION, params);

		NetworkManager.getInstance().addListener(requester,RequestType.UPDATE_ROOM_LOCATION);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

    /**
     * Same pattern as the other room actions: fid, roomid and the caller's context string go as
     * form fields, and the result is routed to the LEAVE_ROOM listener.
     */
    public static void leaveRoomServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "leaveroom");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.LEAVE_ROOM, params);

        NetworkManager.getInstance().addListener(requester, RequestType.LEAVE_ROOM);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

    /**
     * Mirror of unFollowRoomServerAsync; only the cmd value and the RequestType differ.
     */
    public static void followRoomServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "followroom");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.FOLLOW_ROOM, params);

        NetworkManager.getInstance().addListener(requester, RequestType.FOLLOW_ROOM);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

	/**
	 * Asks the server for the users checked in to a room; the reply reaches the listener
	 * registered under GET_CHECKINERS.
	 */
	public static void getCheckinersServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "getcheckin");
		params.putString("fid", fid);
		params.putString("roomid", roomid);
		params.putString("context", context);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_CHECKINERS, params);

		NetworkManager.getInstance().addListener(requester, RequestType.GET_CHECKINERS);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

	public static void unFollowRoomServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "unfollowroom");
		params.putString("fid", fid);
		params.putString("roomid", roomid);
		params.putString("context", context);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.UNFOLLOW_ROOM, params);

		NetworkManager.getInstance().addListener(requester, RequestType.UNFOLLOW_ROOM);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

    /**
     * Same fields as leaving or following a room; only cmd "checkin" and the CHECKIN type differ,
     * so the server tells these actions apart by cmd alone.
     */
    public static void checkinServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "checkin");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.CHECKIN, params);

        NetworkManager.getInstance().addListener(requester, RequestType.CHECKIN);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

	/**
	 * Reads back who rated a room, as opposed to rateRoomServerAsync, which submits a rating.
	 */
	public static void getRatersServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "getraters");
		params.putString("fid", fid);
		params.putString("roomid", roomid);
		params.putString("context", context);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_RATERS, params);

		NetworkManager.getInstance().addListener(requester, RequestType.GET_RATERS);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

    /**
     * The int rating is turned into text for the "stars" field, so a rate of 4 is sent as "4". No
     * range check is done here, so 0, negative values or large values go to the server as given.
     */
    public static void rateRoomServerAsync(String fid, int rate, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "rateroom");
        params.putString("fid", fid);
        params.putString("stars", String.valueOf(rate));
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.RATE_ROOM, params);

        NetworkManager.getInstance().addListener(requester, RequestType.RATE_ROOM);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

	/**
	 * The names are sent under "first_name" and "last_name". The result goes to the
	 * REGISTER_SERVER listener, not back to this method.
	 */
	public static void registerServerAsync(String username, String pass, String fid, String devicetoken, String firstName, String lastName, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "register");
		params.putString("username", username);
		params.putString("pass", pass);
		params.putString("fid", fid);
		params.putString("first_name", firstName);
		params.putString("last_name", lastName);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.REGISTER_SERVER, params);

		NetworkManager.getInstance().addListener(requester,RequestType.REGISTER_SERVER);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

	/**
	 * Credentials travel as Bundle fields of an HTTP POST worker, the same path every other async
	 * command takes.
	 */
	public  static void loginServerAsync(String username, String pass, String fid, String devicetoken, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "login");
		params.putString("username", username);
		params.putString("pass", pass);
		params.putString("fid", fid);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.LOGIN_SERVER, params);

		NetworkManager.getInstance().addListener(requester,RequestType.LOGIN_SERVER);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

    /**
     * Sends username and pass again with the logout, matching the synchronous logoutServer form.
     */
    public static void logoutServerAsync(String username, String pass, String fid,  NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "logout");
        params.putString("username", username);
        params.putString("pass", pass);
        params.putString("fid", fid);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.LOGOUT_SERVER, params);

        NetworkManager.getInstance().addListener(requester, RequestType.LOGOUT_SERVER);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

    /**
     * Fire-and-forget variant: a new AsyncGetMsgResponse executes the given command string, and
     * nothing is registered with NetworkManager.
     */
    public static void sendAsyncRequestGetMsg(String commandPost) {

        (new AsyncGetMsgResponse()).execute(commandPost);

    }

    /**
     * Sends only fid with "getmsgs", while the synchronous getNewMessages also sends roomid,
     * lastmsgid and context with the same command.
     */
    public static void getNewMessagesAsync(String fid, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getmsgs");
        params.putString("fid", fid);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_NEW_MESSAGES, params);

        NetworkManager.getInstance().addListener(requester, RequestType.GET_NEW_MESSAGES);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

	/**
	 * userslist is sent as a single string exactly as the caller built it; this method neither
	 * splits nor checks it.
	 */
	public static void getUsersStatusAsync(String fid, String userslist, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "getusersstatus");
		params.putString("fid", fid);
		params.putString("userslist", userslist);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_USERS_STATUS, params);

		NetworkManager.getInstance().addListener(requester, RequestType.GET_USERS_STATUS);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}

    /**
     * Hands the command string to a new AsyncGetRoomsByLocationResponse, bypassing NetworkManager.
     */
    public static void sendAsyncRequestGetRoomsByLocation(String commandPost) {

        (new AsyncGetRoomsByLocationResponse()).execute(commandPost);

    }

    /**
     * Adds the fbroomlist string to the location query, which the synchronous getRoomsByLocation
     * does not send.
     */
    public static void getRoomsByLocationAsync(String fid, String latitude, String longitude, String fbroomlist, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getrooms");
        params.putString("fid", fid);
        params.putString("latitude", latitude);
        params.putString("longitude", longitude);
        params.putString("fbroomlist", fbroomlist);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_REGULAR_ROOMS_BY_LOCATION, params);

        NetworkManager.getInstance().addListener(requester, RequestType.GET_REGULAR_ROOMS_BY_LOCATION);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

	/**
	 * personid names the user whose followed rooms are requested, while fid is sent alongside it
	 * as in every other command.
	 */
	public static void getFollowedRoomsAsync(String fid, String personid, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "getfollowedrooms");
		params.putString("fid", fid);
		params.putString("personid", personid);

		// Create our worker
		BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_FOLLOWED_ROOMS, params);

		NetworkManager.getInstance().addListener(requester, RequestType.GET_FOLLOWED_ROOMS);

		NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

	}


    /**
     * Executes a new AsyncGetPeopleInRoomResponse with the raw command string.
     */
    public static void sendAsyncRequestGetPeopleInRoom(String commandPost) {

        (new AsyncGetPeopleInRoomResponse()).execute(commandPost);

    }

    /**
     * Sends cmd "getmembers"; the result is routed under GET_PEOPLE_IN_ROOM.
     */
    public static void getPeopleInRoomAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getmembers");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_PEOPLE_IN_ROOM, params);

        NetworkManager.getInstance().addListener(requester, RequestType.GET_PEOPLE_IN_ROOM);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());
    }

    /**
     * Private, and it runs the command through a new AsyncSendMsgResponse rather than through
     * NetworkManager.
     */
    private static void sendAsyncRequestSendMsg(String commandPost) {
        (new AsyncSendMsgResponse()).execute(commandPost);
    }

    /**
     * Prints the string and its byte arrays in the platform default charset and in four UTF
     * charsets to standard output. The UTF-16 line includes a byte-order mark that the le and be
     * lines leave out.
     */
    private static void printEncode(String str) {
        System.out.println("str\t=\t" + str);
        System.out.println("default\t=\t" + Arrays.toString(str.getBytes()));
        try {
            System.out.println("utf-8\t=\t" + Arrays.toString(str.getBytes("utf-8")));
            System.out.println("utf-16\t=\t" + Arrays.toString(str.getBytes("utf-16")));
            System.out.println("utf-16le\t=\t" + Arrays.toString(str.getBytes("utf-16le")));
            System.out.println("utf-16be\t=\t" + Arrays.toString(str.getBytes("utf-16be")));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * messageID is a local identifier and is never sent to the server as a form field; only fid,
     * roomid, msg and context go on the wire.
     */
    public static void sendMessageAsync(String fid, String roomid, long messageID, String msg, String context, NetworkManager.CommunicationsListener requester, Context c) {

    Bundle params = new Bundle();
        params.putString("cmd", "sendmsg");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("msg", msg);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.SEND_MSG, params);

        NetworkManager.getInstance().addListener(requester, RequestType.SEND_MSG);

        // The local message id is stored in the request's extras under
        // IPMessageManager.SENT_MESSAGE_ID, so whatever handles the SEND_MSG result can read it
        // back from the request. It must be put in before sendRequest hands the request off.
        w.mExtras.putLong(IPMessageManager.SENT_MESSAGE_ID, messageID);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());
    }

    /**
     * Executes a new AsyncCreatePrivateRoomResponse with the given command string.
     */
    public static void sendAsyncRequestCreatePrivateRoomServer(String commandPost) {

        (new AsyncCreatePrivateRoomResponse()).execute(commandPost);

    }

    /**
     * Goes out as a GET whose query string carries the fields. With fid "a" and personid "b", the
     * URL becomes IP_ADDRESS followed by "cmd=createprivateroom&fid=a&personid=b".
     */
    public static void CreatePrivateRoomServerAsync(String fid, String personid, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "createprivateroom");
        params.putString("fid", fid);
        params.putString("personid", personid);

        // Built but not sent; the request goes out as GET below
        new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.CREATE_PRIVATE_ROOM, params);

        // Values are joined as given, with no Uri.encode, so a value containing "&" or "=" ends up
        // in the query string as a separator.
        String post = "cmd=createprivateroom&fid=" + fid + "&personid=" + personid;
        String IP = IP_ADDRESS + post;

        NetworkManager.getInstance().addListener(requester, RequestType.CREATE_PRIVATE_ROOM);

        // Create a worker

        HttpGetWorkerRequest g = new HttpGetWorkerRequest(IP, RequestType.CREATE_PRIVATE_ROOM);

        // The GET request reaches the listener through the same CREATE_PRIVATE_ROOM type that was
        // registered above.
        NetworkManager.getInstance().sendRequest(g, c.getApplicationContext());

    }

    /**
     * Executes a new AsyncJoinRoomResponse with the command string.
     */
    public static void sendAsyncRequestJoinRoom(String commandPost) {

        (new AsyncJoinRoomResponse()).execute(commandPost);

    }

    /**
     * The parameter named lang is sent as longitude and lat as latitude, so callers must pass the
     * coordinates in that order.
     */
    public static void joinRoomServerAsync(String fid, String roomid, String roomName, String context, String lang, String lat, String category,
                                           NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "roomlogin");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        // roomname is sent only when it is non-null and non-empty, so the server gets no roomname
        // field at all for a null or "" name instead of an empty one.
        if(!TextUtils.isEmpty(roomName)) {
            params.putString("roomname", roomName);
        }
        params.putString("category", category);
        params.putString("longitude", lang);
        params.putString("latitude", lat);

        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.JOIN_ROOM, params);

        NetworkManager.getInstance().addListener(requester, RequestType.JOIN_ROOM);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

	/**
	 * Sent as a GET query built like CreatePrivateRoomServerAsync; for example, fid "a", roomid
	 * "7" and context "c" give "cmd=getnearbypeople&fid=a&roomid=7&context=c" after the "?".
	 */
	public static void GetNearByPeopleServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

		Bundle params = new Bundle();
		params.putString("cmd", "getnearbypeople");
		params.putString("fid", fid);
		params.putString("roomid", roomid);
		params.putString("context", context);

		// Built but not sent; the request goes out as GET below
		new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_NEAR_BY_PEOPLE, params);

		String post = "cmd=getnearbypeople&fid=" + fid + "&roomid=" + roomid + "&context=" + context;
		String IP = IP_ADDRESS + post;

		NetworkManager.getInstance().addListener(requester, RequestType.GET_NEAR_BY_PEOPLE);

		// Create a worker

		HttpGetWorkerRequest g = new HttpGetWorkerRequest(IP, RequestType.GET_NEAR_BY_PEOPLE);

		NetworkManager.getInstance().sendRequest(g, c.getApplicationContext());

	}

    /**
     * Same GET form as GetNearByPeopleServerAsync, with cmd "getfollowers" and results routed
     * under GET_FOLLOWERS.
     */
    public static void GetFollowersServerAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getfollowers");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Built but not sent; the request goes out as GET below
        new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_FOLLOWERS, params);

        String post = "cmd=getfollowers&fid=" + fid + "&roomid=" + roomid + "&context=" +context;
        String IP = IP_ADDRESS + post;

        NetworkManager.getInstance().addListener(requester, RequestType.GET_FOLLOWERS);

        // Create a worker

        HttpGetWorkerRequest g = new HttpGetWorkerRequest(IP, RequestType.GET_FOLLOWERS);

        NetworkManager.getInstance().sendRequest(g, c.getApplicationContext());

    }

    /**
     * Private helper that executes a new AsyncGetPrivateRoomsResponse with the command string.
     */
    private static void sendAsyncRequestGetPrivateRooms(String commandPost) {
        (new AsyncGetPrivateRoomsResponse()).execute(commandPost);
    }

    /**
     * Needs only fid, because the private rooms are looked up for the sending user.
     */
    public static void getPrivateRoomsAsync(String fid, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getprivaterooms");
        params.putString("fid", fid);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_PRIVATE_ROOMS, params);

        NetworkManager.getInstance().addListener(requester, RequestType.GET_PRIVATE_ROOMS);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }
    /**
     * Invites to a room as a whole; invitespecific below adds a personid to target one user.
     */
    public static void inviteAllSeverAsync(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "inviteall");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.INVITE_ALL, params);

        NetworkManager.getInstance().addListener(requester,RequestType.INVITE_ALL);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }
    /**
     * personid names the invited user, and fid is sent as for every other command.
     */
    public static void invitespecific(String fid, String personId, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "invitespecific");
        params.putString("fid", fid);
        params.putString("personid", personId);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.INVITE_SPECIFIC, params);

        NetworkManager.getInstance().addListener(requester,RequestType.INVITE_SPECIFIC);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());

    }

    /**
     * Together with UnLikeMsg, DisLikeMsg, UnDisLikeMsg, GetLikeMsg and GetDisLikeMsg, it sends
     * the same four fields plus "cmd" and differs only in the cmd value and RequestType. A change
     * to the field set should be made across all six.
     */
    public static void likeMsg(String fid, String msg_id, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "likemsg");
        params.putString("fid", fid);
        params.putString("msg_id", msg_id);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.LIKE_MSG, params);

        NetworkManager.getInstance().addListener(requester,RequestType.LIKE_MSG);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Undoes a like; its result goes to the UNLIKE_MSG listener, separate from LIKE_MSG.
     */
    public static void UnLikeMsg(String fid, String msg_id, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "unlikemsg");
        params.putString("fid", fid);
        params.putString("msg_id", msg_id);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.UNLIKE_MSG, params);

        NetworkManager.getInstance().addListener(requester,RequestType.UNLIKE_MSG);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Dislikes are a separate command and RequestType from likes, not a negative like.
     */
    public static void DisLikeMsg(String fid, String msg_id, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "dislikemsg");
        params.putString("fid", fid);
        params.putString("msg_id", msg_id);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.DISLIKE_MSG, params);

        NetworkManager.getInstance().addListener(requester,RequestType.DISLIKE_MSG);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Reverses a dislike through its own cmd "undislikemsg".
     */
    public static void UnDisLikeMsg(String fid, String msg_id, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "undislikemsg");
        params.putString("fid", fid);
        params.putString("msg_id", msg_id);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.UNDISLIKE_MSG, params);

        NetworkManager.getInstance().addListener(requester,RequestType.UNDISLIKE_MSG);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Asks for the like data of one message identified by msg_id within roomid.
     */
    public static void GetLikeMsg(String fid, String msg_id, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getlikemsg");
        params.putString("fid", fid);
        params.putString("msg_id", msg_id);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_LIKE_MSG, params);

        NetworkManager.getInstance().addListener(requester,RequestType.GET_LIKE_MSG);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Dislike counterpart of GetLikeMsg.
     */
    public static void GetDisLikeMsg(String fid, String msg_id, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getdislikemsg");
        params.putString("fid", fid);
        params.putString("msg_id", msg_id);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_DISLIKE_MSG, params);

        NetworkManager.getInstance().addListener(requester,RequestType.GET_DISLIKE_MSG);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Fetches room details; the reply is routed under GET_ROOM_INFO.
     */
    public static void GetRoomInfo(String fid, String roomid, String context, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "getroominfo");
        params.putString("fid", fid);
        params.putString("roomid", roomid);
        params.putString("context", context);

        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.GET_ROOM_INFO, params);

        NetworkManager.getInstance().addListener(requester,RequestType.GET_ROOM_INFO);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Sends the device identifier and push token under the keys "device" and "token".
     */
    public static void DeviceToken(String fid,String device, String token, NetworkManager.CommunicationsListener requester, Context c) {

        Bundle params = new Bundle();
        params.putString("cmd", "devicetoken");
        params.putString("fid", fid);
        params.putString("device", device);
        params.putString("token", token);


        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.SEND_DEVICE_TOKEN, params);

        NetworkManager.getInstance().addListener(requester,RequestType.SEND_DEVICE_TOKEN);

        NetworkManager.getInstance().sendRequest(w, c.getApplicationContext());


    }

    /**
     * Unlike the other async methods, the Context is the first parameter and is passed to
     * sendRequest as given, not converted with getApplicationContext.
     */
    public static void upateUserLocation(Context c, String fid, String longt, String lat, NetworkManager.CommunicationsListener reqeuster) {

        Bundle params = new Bundle();
        params.putString("cmd", "updateuserlocation");
        params.putString("fid", fid);
        params.putString("longitude", longt);
        params.putString("latitude", lat);


        // Create our worker
        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.UPDATE_USER_LOCATION, params);

        NetworkManager.getInstance().addListener(reqeuster,RequestType.UPDATE_USER_LOCATION);

        // Whatever context the caller passes is the one NetworkManager receives here.
        NetworkManager.getInstance().sendRequest(w, c);

    }

    /**
     * The roomType argument is sent under the "context" key, the field name the other room
     * commands use for their context string.
     */
    public static void subscribeRoom(Context c, String fid, String roomId, String roomType, NetworkManager.CommunicationsListener reqeuster) {
        Bundle params = new Bundle();
        params.putString("cmd", "subscriberoom");
        params.putString("fid", fid);
        params.putString("roomid", roomId);
        params.putString("context", roomType);

        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.SUBSCRIBE_TO_ROOM, params);
        NetworkManager.getInstance().addListener(reqeuster,RequestType.SUBSCRIBE_TO_ROOM);

        NetworkManager.getInstance().sendRequest(w, c);
    }

    /**
     * Same fields as subscribeRoom; only cmd "unsubscriberoom" and the UNSUBSCRIBE_TO_ROOM type
     * differ.
     */
    public static void unsubscribeRoom(Context c, String fid, String roomId, String roomType, NetworkManager.CommunicationsListener reqeuster) {
        Bundle params = new Bundle();
        params.putString("cmd", "unsubscriberoom");
        params.putString("fid", fid);
        params.putString("roomid", roomId);
        params.putString("context", roomType);

        BaseRequest w = new HttpPostWorkerRequest(Server.IP_ADDRESS, RequestType.UNSUBSCRIBE_TO_ROOM, params);
        NetworkManager.getInstance().addListener(reqeuster,RequestType.UNSUBSCRIBE_TO_ROOM);

        NetworkManager.getInstance().sendRequest(w, c);
    }


    /**
     * Instead of calling the backend, it builds an FBRequest for the "me" path with an empty
     * parameter bundle and sends it through the same NetworkManager listener mechanism under
     * GET_USER_INFO_FB.
     */
    public static void getUserInfoFacebook(Context c, NetworkManager.CommunicationsListener reqeuster) {
        Bundle params = new Bundle();

        FBRequest w = new FBRequest("me", RequestType.GET_USER_INFO_FB, params);

        NetworkManager.getInstance().addListener(reqeuster,RequestType.GET_USER_INFO_FB);

        NetworkManager.getInstance().sendRequest(w, c);
    }


    /**
     * Synchronous: blocks the calling thread until the server answers, so it must run off the
     * Android main thread. The command reaches the server only through the URL query string, and a
     * new DefaultHttpClient is created for every call.
     */
    public static HttpResponse postData(String commandPost) {

        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(commandPost);
        // Stays null if execute throws, so callers get null instead of an exception on network
        // failure.
        HttpResponse response = null;

        // Fixed form data sent with every request
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
        nameValuePairs.add(new BasicNameValuePair("id", "12345"));
        nameValuePairs.add(new BasicNameValuePair("stringdata", "AndDev is Cool!"));

        // Execute HTTP Post Request
        try {
            // If encoding fails, the exception is printed and the POST is still executed, but
            // without a body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        try {
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {

            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns null after a ClientProtocolException or IOException; request turns that into
        // "Error".
        return response;

    }

    /**
     * Builds the full query inline; for example, fid "a", roomid "7", lastmsgid "42" and context
     * "c" give IP_ADDRESS + "cmd=getmsgs&fid=a&roomid=7&lastmsgid=42&context=c".
     */
    public static HttpResponse getNewMessages(String fid, String roomid, String lastmsgid, String context) {
        String commandPost = IP_ADDRESS + "cmd=getmsgs" + "&fid=" + fid + "&roomid=" + roomid + "&lastmsgid=" + lastmsgid
                + "&context=" + context;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }


    /**
     * Sends only fid and coordinates; the async getRoomsByLocationAsync also sends fbroomlist.
     */
    public static HttpResponse getRoomsByLocation(String fid, String latitude, String longitude) {

        String commandPost = IP_ADDRESS + "cmd=getrooms" + "&fid=" + fid
                + "&latitude=" + latitude + "&longitude=" + longitude;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    /**
     * Only roomname passes through Uri.encode, so a name such as "my room" is sent as "my%20room"
     * while the coordinate and flag values are appended raw.
     */
    public HttpResponse CreateRoom(String fid, String roomname, String latitude, String longitude, String radius, String ismoving) {

        String commandPost = IP_ADDRESS + "cmd=createroom" + "&fid=" + fid + "&roomname=" + Uri.encode(roomname) + "&latitude=" + latitude
                + "&longitude=" + longitude + "&radius=" + radius + "&ismoving=" + ismoving;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    /**
     * Uses cmd "updateroom", whereas the async version uses "updateroomlocation".
     */
    public static HttpResponse updateRoomLocactionServer(String fid, String roomid,String latitude, String longitude) {

        String commandPost = IP_ADDRESS + "cmd=updateroom" + "&fid=" + fid + "&roomid=" + roomid + "&latitude=" + latitude
                + "&longitude=" + longitude;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }


    /**
     * Sends cmd "proomlogin" for private rooms, a separate command from the "roomlogin" used by
     * joinRoomServer.
     */
    public static HttpResponse JoinPrivateRoomServer(String fid, String roomid, String context) {

        String commandPost = IP_ADDRESS + "cmd=proomlogin" + "&fid=" + fid + "&roomid=" + roomid + "&context=" + context;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }


    /**
     * The message text is encoded with Uri.encode, so "hi there&x" becomes "hi%20there%26x" and
     * cannot break the query string; the other values are not encoded.
     */
    public static HttpResponse sendClicked(String fid, String roomid, String msg, String context) {
        String commandPost = IP_ADDRESS + "cmd=sendmsg" + "&fid=" + fid + "&roomid=" + roomid + "&msg=" + Uri.encode(msg) + "&context="
                + context;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    public static HttpResponse leaveRoomServer(String fid, String roomid, String context) {

        String commandPost = IP_ADDRESS + "cmd=leaveroom" + "&fid=" + fid + "&roomid=" + roomid + "&context=" + context;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    /**
     * Uri.encode returns null for a null roomName, and string concatenation then sends the literal
     * text "null" as the room name.
     */
    public static HttpResponse joinRoomServer(String fid, String roomid, String roomName, String context) {

        String commandPost = IP_ADDRESS + "cmd=roomlogin" + "&fid=" + fid + "&roomid=" + roomid + "&roomname=" + Uri.encode(roomName) + "&context="
                + context;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    /**
     * Same query as the async GET variant, but it blocks and returns the raw response.
     */
    public static HttpResponse CreatePrivateRoomServer(String fid, String personid) {
        String commandPost = IP_ADDRESS + "cmd=createprivateroom" + "&fid=" + fid + "&personid=" + personid;
        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    /**
     * Blocking counterpart of getPeopleInRoomAsync, using the same "getmembers" command.
     */
    public static HttpResponse getPeopleInRoom(String fid, String roomid, String context) {

        String commandPost = IP_ADDRESS + "cmd=getmembers" + "&fid=" + fid + "&roomid=" + roomid + "&context=" + context;

        HttpResponse response = Server.postData(commandPost);

        return response;
    }

    /**
     * Unlike the URL-building methods, it sends credentials and devicetoken in a form-encoded POST
     * body through postForm, so they do not appear in the URL. The list capacity matches its five
     * fields.
     */
    public HttpResponse registerServer(String username, String pass, String fid, String devicetoken) {
        List<NameValuePair> form = new ArrayList<NameValuePair>(5);
        form.add(new BasicNameValuePair("cmd", "register"));
        form.add(new BasicNameValuePair("username", username));
        form.add(new BasicNameValuePair("pass", pass));
        form.add(new BasicNameValuePair("fid", fid));
        form.add(new BasicNameValuePair("devicetoken", devicetoken));

        HttpResponse response = Server.postForm(form);

        return response;
    }

    /**
     * Builds the same five fields as registerServer but with cmd "login"; the response comes back
     * unread.
     */
    public HttpResponse loginServer(String username, String pass, String fid, String devicetoken) {
        List<NameValuePair> form = new ArrayList<NameValuePair>(5);
        form.add(new BasicNameValuePair("cmd", "login"));
        form.add(new BasicNameValuePair("username", username));
        form.add(new BasicNameValuePair("pass", pass));
        form.add(new BasicNameValuePair("fid", fid));
        form.add(new BasicNameValuePair("devicetoken", devicetoken));

        HttpResponse response = Server.postForm(form);

        return response;
    }

    /**
     * Sends four fields, with no devicetoken, through postForm.
     */
    public HttpResponse logoutServer(String username, String pass, String fid) {
        List<NameValuePair> form = new ArrayList<NameValuePair>(4);
        form.add(new BasicNameValuePair("cmd", "logout"));
        form.add(new BasicNameValuePair("username", username));
        form.add(new BasicNameValuePair("pass", pass));
        form.add(new BasicNameValuePair("fid", fid));
        HttpResponse response = Server.postForm(form);
        return response;
    }

    /**
     * Posts the form to the bare IP_ADDRESS, so all fields, cmd included, travel in the body. Like
     * postData, it returns null when execute throws, and it sends no body if encoding fails.
     */
    private static HttpResponse postForm(List<NameValuePair> form) {
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(IP_ADDRESS);
        HttpResponse response = null;
        try {
            httppost.setEntity(new UrlEncodedFormEntity(form));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            response = httpclient.execute(httppost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Reads the body line by line and appends "\n" after every line, so a body "a\r\nb" becomes
     * "a\nb\n" and a non-empty result always ends in a newline. The reader uses the platform
     * default charset.
     */
    public static String request(HttpResponse httpResponse) {
        InputStream in = null;
        // Any exception leaves this sentinel as the result, including the NullPointerException
        // from a null response returned by postData or postForm.
        String result = "Error";
        try {
            in = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder str = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                str.append(line + "\n");
            }
            // Closed only on the success path; if reading throws before this line, the method
            // returns "Error" without reaching it.
            in.close();
            result = str.toString();
        } catch (Exception ex) {
        }

        return result;
    }


}

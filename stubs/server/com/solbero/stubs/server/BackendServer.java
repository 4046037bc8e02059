/*
 * Replacement of the app's backend (the "FrontEnd" that com.solbero.communication.Server calls), for
 * the tests and the start only: it is NOT the real backend. A small HTTP server on 127.0.0.1 that
 * keeps its state in memory and answers every cmd the app sends with the XML that the app's parsers
 * (com.solbero.data.xml, Room, LoginManager, RegularRoomsManager) read. It also records the GCM
 * pushes the real backend would send to a user's device token; takePushes hands them over so that
 * the GCM stand-in can deliver them.
 */
package com.solbero.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

public class BackendServer {
	private static final String OK = "<chat>\n<res>\nok\n</res>\n";
	private static final String END = "</chat>\n";
	/** Rooms within max(radius, this) metres of the asked point are near. */
	private static final double NEAR_ROOM_METRES = 1000;
	/** People within this many metres of a room are offered as invitees. */
	private static final double NEAR_PEOPLE_METRES = 5000;
	private static final int LAST_MESSAGES = 50;

	private HttpServer mHttp;
	private int mPort;
	private final Map<String, User> mUsers = new HashMap<String, User>();
	private final Map<String, Room> mRooms = new LinkedHashMap<String, Room>();
	private final Map<Long, Msg> mMessages = new HashMap<Long, Msg>();
	private final Map<String, List<Map<String, String>>> mPushes = new HashMap<String, List<Map<String, String>>>();
	private long mNextRoomId = 1;
	private long mNextMessageId = 1;
	private long mNextAdminId = 1;
	private long mLastTime;

	private static class User {
		String fid, name, token;
		Double lat, lon;
		boolean registered, online;
		int badges;
		final List<String> admin = new ArrayList<String>();
		final List<Msg> inbox = new ArrayList<Msg>();
	}

	private static class Room {
		String id, type, name, description = "", category = "Custom", moving = "NO", partyA, partyB;
		double lat, lon, radius;
		final Set<String> in = new LinkedHashSet<String>();
		final Set<String> followers = new LinkedHashSet<String>();
		final Set<String> subscribers = new HashSet<String>();
		final Set<String> invited = new HashSet<String>();
		final Map<String, Integer> checkins = new LinkedHashMap<String, Integer>();
		final Map<String, Integer> stars = new LinkedHashMap<String, Integer>();
		final List<Msg> messages = new ArrayList<Msg>();
	}

	private static class Msg {
		long id, added;
		Room room;
		String from, name, text;
		final Set<String> likers = new LinkedHashSet<String>();
		final Set<String> dislikers = new LinkedHashSet<String>();
	}

	/** A command the server turns down; answered as HTTP 200 with the fail envelope. */
	private static class Refused extends RuntimeException {
		Refused(String reason) {
			super(reason);
		}
	}

	/** Starts listening on 127.0.0.1 at a free port and returns that port. */
	public synchronized int start() throws IOException {
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mHttp.createContext("/", this::handle);
		mHttp.start();
		mPort = mHttp.getAddress().getPort();
		return mPort;
	}

	public synchronized int getPort() {
		return mPort;
	}

	/** The value for Server.BASE_IP_ADRESS; Server.IP_ADDRESS is this plus "FrontEnd?". */
	public synchronized String getBaseUrl() {
		return "http://127.0.0.1:" + mPort + "/web_proj/";
	}

	public void stop() {
		if (mHttp != null)
			mHttp.stop(0);
	}

	/** Returns and forgets the pushes recorded for the device token of this user. */
	public synchronized List<Map<String, String>> takePushes(String fid) {
		List<Map<String, String>> pushes = mPushes.remove(fid);
		return pushes == null ? new ArrayList<Map<String, String>>() : pushes;
	}

	public synchronized boolean isRegistered(String fid) {
		User u = mUsers.get(fid);
		return u != null && u.registered;
	}

	public synchronized String getDeviceToken(String fid) {
		User u = mUsers.get(fid);
		return u == null ? null : u.token;
	}

	// ---------------------------------------------------------------- transport

	private void handle(HttpExchange ex) throws IOException {
		try {
			byte[] out = new byte[0];
			int code = 200;
			if (ex.getRequestURI().getPath().contains("Download")) {
				code = 404; // no room images are kept: the app shows its default drawable
			} else {
				Map<String, String> p = new HashMap<String, String>();
				parseForm(ex.getRequestURI().getRawQuery(), p);
				parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), p);
				String reply;
				synchronized (this) {
					try {
						reply = dispatch(p);
					} catch (Refused e) {
						reply = fail(e.getMessage());
					} catch (RuntimeException e) {
						reply = fail("bad request " + e);
					}
				}
				out = reply.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
			}
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			if (out.length > 0)
				ex.getResponseBody().write(out);
		} finally {
			ex.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	private static void parseForm(String raw, Map<String, String> p) {
		if (raw == null)
			return;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	/** Percent-decodes to bytes, read as UTF-8, or as Latin-1 when they are not valid UTF-8. */
	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				b.write(' ');
			} else if (c == '%' && isHex(s, i + 1) && isHex(s, i + 2)) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				b.write(c);
			} else {
				byte[] u = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				b.write(u, 0, u.length);
			}
		}
		byte[] bytes = b.toByteArray();
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			return new String(bytes, StandardCharsets.ISO_8859_1);
		}
	}

	private static boolean isHex(String s, int i) {
		return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
	}

	/** The value of a parameter; missing, empty and "null" all read as null. */
	private static String val(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.trim().isEmpty() || v.trim().equals("null") ? null : v.trim();
	}

	private static String need(Map<String, String> p, String key) {
		String v = val(p, key);
		if (v == null)
			throw new Refused("missing " + key);
		return v;
	}

	private static Double coord(Map<String, String> p, String key) {
		String v = val(p, key);
		try {
			Double d = v == null ? null : Double.valueOf(v);
			return d == null || d.isNaN() || d.isInfinite() ? null : d;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- commands

	private String dispatch(Map<String, String> p) {
		String cmd = need(p, "cmd");
		if (cmd.equals("register"))
			return register(p);
		if (cmd.equals("devicetoken") || cmd.equals("updateuserlocation")) {
			// Both may arrive before register's reply; the app never resends them, so keep them.
			User u = record(need(p, "fid"));
			if (cmd.equals("devicetoken")) {
				u.token = need(p, "token");
			} else if (coord(p, "latitude") != null && coord(p, "longitude") != null) {
				u.lat = coord(p, "latitude");
				u.lon = coord(p, "longitude");
			}
			if (u.registered)
				setOnline(u, true);
			return OK + END;
		}
		User me = user(val(p, "fid"));
		if (cmd.equals("logout")) {
			setOnline(me, false);
			return OK + END;
		}
		setOnline(me, true);
		switch (cmd) {
		case "login":
			return OK + END;
		case "getrooms":
			return getRooms(me, p);
		case "createroom":
			return createRoom(me, p);
		case "getroominfo":
			return roomsXml(me, List.of(room(p, me)));
		case "getfollowedrooms": {
			String person = val(p, "personid") == null ? me.fid : val(p, "personid");
			List<Room> followed = new ArrayList<Room>();
			for (Room r : mRooms.values())
				if (r.followers.contains(person))
					followed.add(r);
			return roomsXml(me, followed);
		}
		case "roomlogin":
		case "proomlogin":
			return roomLogin(me, p, cmd.equals("proomlogin"));
		case "leaveroom": {
			Room r = room(p, me);
			if (!isPrivate(r))
				leave(me, r);
			return OK + END;
		}
		case "getmembers":
			return membersXml(members(room(p, me)), null);
		case "sendmsg":
			return sendMsg(me, p);
		case "getmsgs":
			return getMsgs(me);
		case "createprivateroom":
			return createPrivateRoom(me, p);
		case "getprivaterooms": {
			StringBuilder b = new StringBuilder(OK);
			for (Room r : mRooms.values())
				if (isParty(r, me.fid))
					b.append(privateRoomXml(r, mUsers.get(other(r, me.fid))));
			return b.append(END).toString();
		}
		case "updateroomlocation":
		case "updateroom": {
			Room r = room(p, me);
			Double lat = coord(p, "latitude"), lon = coord(p, "longitude");
			if (!"YES".equals(r.moving) || lat == null || lon == null)
				throw new Refused("room cannot move there");
			r.lat = lat;
			r.lon = lon;
			return OK + END;
		}
		case "followroom":
			room(p, me).followers.add(me.fid);
			return OK + END;
		case "unfollowroom":
			room(p, me).followers.remove(me.fid);
			return OK + END;
		case "getfollowers":
			return membersXml(users(room(p, me).followers), null);
		case "subscriberoom":
			room(p, me).subscribers.add(me.fid);
			return OK + END;
		case "unsubscriberoom":
			room(p, me).subscribers.remove(me.fid);
			return OK + END;
		case "checkin":
			room(p, me).checkins.merge(me.fid, 1, Integer::sum);
			me.badges++;
			return OK + END;
		case "getcheckin": {
			Room r = room(p, me);
			return membersXml(users(r.checkins.keySet()), u -> "<checkins>" + r.checkins.get(u.fid) + "</checkins>");
		}
		case "rateroom": {
			Room r = room(p, me);
			int stars;
			try {
				stars = Integer.parseInt(need(p, "stars"));
			} catch (NumberFormatException e) {
				throw new Refused("bad stars");
			}
			r.stars.put(me.fid, Math.max(1, Math.min(5, stars)));
			return OK + END;
		}
		case "getraters": {
			Room r = room(p, me);
			return membersXml(users(r.stars.keySet()), u -> "<stars>" + r.stars.get(u.fid) + "</stars>");
		}
		case "getnearbypeople":
			return nearbyPeople(me, p);
		case "invitespecific": {
			Room r = room(p, me);
			User invitee = user(val(p, "personid"));
			if (invitee == me)
				throw new Refused("cannot invite yourself");
			invite(me, invitee, r);
			return OK + END;
		}
		case "inviteall": {
			Room r = room(p, me);
			for (User u : nearbyUsers(me, r))
				if (!r.invited.contains(u.fid))
					invite(me, u, r);
			return OK + END;
		}
		case "getusersstatus": {
			List<User> list = new ArrayList<User>();
			for (String fid : (val(p, "userslist") == null ? "" : val(p, "userslist")).split(",")) {
				User u = mUsers.get(fid.trim());
				if (u != null && u.registered)
					list.add(u);
			}
			StringBuilder b = new StringBuilder(OK).append("<members>\n");
			for (User u : list)
				b.append("<user").append(attr("fid", u.fid)).append(attr("name", u.name))
						.append(attr("isonline", u.online)).append("/>\n");
			return b.append("</members>\n").append(END).toString();
		}
		case "likemsg":
		case "unlikemsg":
		case "dislikemsg":
		case "undislikemsg":
			return like(me, p, cmd);
		case "getlikemsg":
			return membersXml(users(message(p).likers), null);
		case "getdislikemsg":
			return membersXml(users(message(p).dislikers), null);
		default:
			throw new Refused("unknown cmd " + cmd);
		}
	}

	private String register(Map<String, String> p) {
		String fid = need(p, "fid");
		try {
			Long.parseLong(fid);
		} catch (NumberFormatException e) {
			throw new Refused("bad fid");
		}
		User u = record(fid);
		boolean existed = u.registered;
		String name = val(p, "username");
		if (name == null) {
			String first = val(p, "first_name"), last = val(p, "last_name");
			name = first == null ? last : last == null ? first : first + " " + last;
		}
		if (name != null || u.name == null)
			u.name = name == null ? fid : name;
		u.registered = true;
		setOnline(u, true);
		return existed ? "<chat>\n<res>\nuser exists\n</res>\n" + END : OK + END;
	}

	private String getRooms(User me, Map<String, String> p) {
		Double lat = coord(p, "latitude"), lon = coord(p, "longitude");
		Set<String> fbIds = new HashSet<String>();
		for (String id : (val(p, "fbroomlist") == null ? "" : val(p, "fbroomlist")).split(","))
			fbIds.add(id.trim());
		List<Room> found = new ArrayList<Room>();
		for (Room r : mRooms.values()) {
			if (isPrivate(r))
				continue;
			boolean near = lat != null && lon != null
					&& metres(lat, lon, r.lat, r.lon) <= Math.max(r.radius, NEAR_ROOM_METRES);
			if (near || ("f".equals(r.type) && fbIds.contains(r.id)))
				found.add(r);
		}
		if (lat != null && lon != null)
			found.sort(Comparator.comparingDouble(r -> metres(lat, lon, r.lat, r.lon)));
		return roomsXml(me, found);
	}

	private String createRoom(User me, Map<String, String> p) {
		Double lat = coord(p, "latitude"), lon = coord(p, "longitude");
		if (lat == null || lon == null)
			throw new Refused("missing location");
		Room r = newRoom(String.valueOf(mNextRoomId++), "r", need(p, "roomname"), lat, lon);
		try {
			r.radius = val(p, "radius") == null ? 100 : Double.parseDouble(val(p, "radius"));
		} catch (NumberFormatException e) {
			r.radius = 100;
		}
		r.moving = "YES".equalsIgnoreCase(val(p, "ismoving")) ? "YES" : "NO";
		r.category = val(p, "category") == null ? "Social" : val(p, "category");
		r.description = val(p, "description") == null ? "" : val(p, "description");
		return roomsXml(me, List.of(r));
	}

	private String roomLogin(User me, Map<String, String> p, boolean privateLogin) {
		String id = need(p, "roomid");
		String context = privateLogin ? "p" : val(p, "context");
		Room r = mRooms.get(id);
		if (r == null && "f".equals(context)) {
			// A Facebook place becomes a room on its first use; the app sends the user's position.
			try {
				Long.parseLong(id);
			} catch (NumberFormatException e) {
				throw new Refused("bad roomid");
			}
			Double lat = coord(p, "latitude"), lon = coord(p, "longitude");
			String name = val(p, "roomname");
			r = newRoom(id, "f", name == null ? id : name, lat == null ? 0 : lat, lon == null ? 0 : lon);
			if (val(p, "category") != null)
				r.category = val(p, "category");
		}
		r = room(r, me);
		if (!isPrivate(r) && !r.in.contains(me.fid)) {
			for (Room other : mRooms.values())
				if (other != r && other.in.contains(me.fid))
					leave(me, other);
			r.in.add(me.fid);
			for (User u : users(r.in))
				if (u != me)
					queueAdmin(u, "user_join", adminXml("user_join", me, roomAdminXml(r)), r.id, me.fid, "");
		}
		StringBuilder b = new StringBuilder(OK).append("<members>\n");
		for (User u : members(r))
			b.append(memberXml(u, null));
		b.append("</members>\n<is_subscribed>").append(r.subscribers.contains(me.fid)).append("</is_subscribed>\n");
		List<Msg> last = r.messages.subList(Math.max(0, r.messages.size() - LAST_MESSAGES), r.messages.size());
		if (!last.isEmpty())
			b.append("<messages>\n").append(roomMessagesXml(r, last)).append("</messages>\n");
		return b.append(END).toString();
	}

	private String sendMsg(User me, Map<String, String> p) {
		Room r = room(p, me);
		String text = p.get("msg");
		if (text == null)
			throw new Refused("missing msg");
		Msg m = new Msg();
		m.id = mNextMessageId++;
		m.added = now();
		m.room = r;
		m.from = me.fid;
		m.name = me.name;
		m.text = text;
		mMessages.put(m.id, m);
		r.messages.add(m);
		String note = me.name + ": " + text;
		if (isPrivate(r)) {
			User u = mUsers.get(other(r, me.fid));
			u.inbox.add(m);
			push(u, "prvtmsg", note, r.id, me.fid);
		} else {
			Set<String> pushTo = new LinkedHashSet<String>(r.in);
			pushTo.addAll(r.subscribers);
			pushTo.remove(me.fid);
			for (User u : users(r.in))
				if (u != me)
					u.inbox.add(m);
			for (User u : users(pushTo))
				push(u, "newmsg", note, r.id, me.fid);
		}
		return OK + END;
	}

	/** Drains the caller's queue: admin messages first, then text messages grouped by room. */
	private String getMsgs(User me) {
		StringBuilder b = new StringBuilder(OK);
		for (String admin : me.admin)
			b.append(admin);
		me.admin.clear();
		if (!me.inbox.isEmpty()) {
			Map<Room, List<Msg>> byRoom = new LinkedHashMap<Room, List<Msg>>();
			for (Msg m : me.inbox)
				byRoom.computeIfAbsent(m.room, k -> new ArrayList<Msg>()).add(m);
			me.inbox.clear();
			b.append("<messages>\n");
			for (Map.Entry<Room, List<Msg>> e : byRoom.entrySet())
				b.append(roomMessagesXml(e.getKey(), e.getValue()));
			b.append("</messages>\n");
		}
		return b.append(END).toString();
	}

	private String createPrivateRoom(User me, Map<String, String> p) {
		User guest = user(val(p, "personid"));
		if (guest == me)
			throw new Refused("cannot chat with yourself");
		Room found = null;
		for (Room r : mRooms.values())
			if (isParty(r, me.fid) && isParty(r, guest.fid))
				found = r;
		if (found == null) {
			found = newRoom(String.valueOf(mNextRoomId++), "p", guest.name, 0, 0);
			found.partyA = me.fid;
			found.partyB = guest.fid;
		}
		return OK + privateRoomXml(found, guest) + END;
	}

	private String nearbyPeople(User me, Map<String, String> p) {
		Room r = mRooms.get(val(p, "roomid") == null ? "" : val(p, "roomid"));
		StringBuilder b = new StringBuilder(OK).append("<members>\n");
		for (User u : nearbyUsers(me, r))
			b.append("<user").append(attr("fid", u.fid)).append(attr("name", u.name))
					.append(attr("is_invited", r != null && r.invited.contains(u.fid))).append("/>\n");
		return b.append("</members>\n").append(END).toString();
	}

	/** Registered users other than me whose last position is near the room (or near me). */
	private List<User> nearbyUsers(User me, Room r) {
		Double lat = r != null && !isPrivate(r) ? (Double) r.lat : me.lat;
		Double lon = r != null && !isPrivate(r) ? (Double) r.lon : me.lon;
		List<User> list = new ArrayList<User>();
		if (lat == null || lon == null)
			return list;
		for (User u : mUsers.values())
			if (u != me && u.registered && u.lat != null && u.lon != null
					&& metres(lat, lon, u.lat, u.lon) <= NEAR_PEOPLE_METRES)
				list.add(u);
		return list;
	}

	private void invite(User inviter, User invitee, Room r) {
		r.invited.add(invitee.fid);
		String xml = adminXml("room_invite", inviter, roomAdminXml(r) + "<time_stamp>" + now() + "</time_stamp>\n");
		queueAdmin(invitee, "room_invite", xml, r.id, inviter.fid, inviter.name + " has invited you to join " + r.name);
	}

	private String like(User me, Map<String, String> p, String cmd) {
		Msg m = message(p);
		if (cmd.equals("likemsg")) {
			m.likers.add(me.fid);
			m.dislikers.remove(me.fid);
		} else if (cmd.equals("dislikemsg")) {
			m.dislikers.add(me.fid);
			m.likers.remove(me.fid);
		} else {
			(cmd.equals("unlikemsg") ? m.likers : m.dislikers).remove(me.fid);
		}
		return OK + roomMessagesXml(m.room, List.of(m)) + END;
	}

	// ---------------------------------------------------------------- state helpers

	private User record(String fid) {
		return mUsers.computeIfAbsent(fid, k -> {
			User u = new User();
			u.fid = k;
			return u;
		});
	}

	/** The registered user with this fid, else the command is refused. */
	private User user(String fid) {
		User u = fid == null ? null : mUsers.get(fid);
		if (u == null || !u.registered)
			throw new Refused("unknown user");
		return u;
	}

	private Room room(Map<String, String> p, User me) {
		return room(mRooms.get(need(p, "roomid")), me);
	}

	private Room room(Room r, User me) {
		if (r == null)
			throw new Refused("unknown room");
		if (isPrivate(r) && !isParty(r, me.fid))
			throw new Refused("private room of others");
		return r;
	}

	private Msg message(Map<String, String> p) {
		Msg m;
		try {
			m = mMessages.get(Long.valueOf(need(p, "msg_id")));
		} catch (NumberFormatException e) {
			m = null;
		}
		if (m == null)
			throw new Refused("unknown message");
		return m;
	}

	private Room newRoom(String id, String type, String name, double lat, double lon) {
		Room r = new Room();
		r.id = id;
		r.type = type;
		r.name = name;
		r.lat = lat;
		r.lon = lon;
		mRooms.put(id, r);
		return r;
	}

	private static boolean isPrivate(Room r) {
		return "p".equals(r.type);
	}

	private static boolean isParty(Room r, String fid) {
		return isPrivate(r) && (fid.equals(r.partyA) || fid.equals(r.partyB));
	}

	private static String other(Room r, String fid) {
		return fid.equals(r.partyA) ? r.partyB : r.partyA;
	}

	private List<User> members(Room r) {
		return users(isPrivate(r) ? List.of(r.partyA, r.partyB) : r.in);
	}

	private List<User> users(Collection<String> fids) {
		List<User> list = new ArrayList<User>();
		for (String fid : fids)
			if (mUsers.get(fid) != null)
				list.add(mUsers.get(fid));
		return list;
	}

	private void leave(User me, Room r) {
		if (!r.in.remove(me.fid))
			return;
		for (User u : users(r.in))
			queueAdmin(u, "user_leave", adminXml("user_leave", me, roomAdminXml(r)), r.id, me.fid, "");
	}

	/** Going offline leaves every public room; private partners hear of both changes. */
	private void setOnline(User me, boolean online) {
		if (me.online == online)
			return;
		me.online = online;
		if (!online)
			for (Room r : new ArrayList<Room>(mRooms.values()))
				leave(me, r);
		String type = online ? "admin_online" : "admin_offline";
		for (Room r : mRooms.values())
			if (isParty(r, me.fid)) {
				User partner = mUsers.get(other(r, me.fid));
				queueAdmin(partner, type, adminXml(type, me, "<room" + attr("privateroomid", r.id) + "/>\n"), r.id, me.fid, "");
			}
	}

	private void queueAdmin(User to, String type, String xml, String roomId, String from, String note) {
		to.admin.add(xml);
		push(to, type, note, roomId, from);
	}

	/** Records the GCM push the real backend would send to the user's device token. */
	private void push(User to, String type, String msg, String roomId, String from) {
		if (to.token == null)
			return;
		Map<String, String> extras = new LinkedHashMap<String, String>();
		extras.put("ntftyp", type);
		extras.put("msg", msg);
		extras.put("roomid", roomId);
		extras.put("sndrfid", from);
		mPushes.computeIfAbsent(to.fid, k -> new ArrayList<Map<String, String>>()).add(extras);
	}

	/** Milliseconds now, strictly increasing, so invitation time stamps stay unique. */
	private long now() {
		mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
		return mLastTime;
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	// ---------------------------------------------------------------- XML

	private static String fail(String reason) {
		// The reason must not contain "ok" (RoomsXmlHandler accepts any res containing it).
		return "<chat>\n<res>\nfail\n</res>\n<error>" + esc(reason.replace("ok", "o_k")) + "</error>\n" + END;
	}

	private String roomsXml(User me, List<Room> rooms) {
		StringBuilder b = new StringBuilder(OK).append("<rooms>\n");
		for (Room r : rooms) {
			int sum = 0;
			for (int s : r.stars.values())
				sum += s;
			int checkins = 0;
			for (int c : r.checkins.values())
				checkins += c;
			b.append("<room").append(attr("room_id", r.id)).append(attr("name", r.name))
					.append(attr("latitude", r.lat)).append(attr("longtitude", r.lon))
					.append(attr("mem_count", members(r).size())).append(attr("image_id", ""))
					.append(attr("move_room", r.moving)).append(attr("room_type", r.type))
					.append(attr("category", r.category)).append(attr("description", r.description))
					.append(attr("is_checkedin", r.checkins.containsKey(me.fid)))
					.append(attr("is_followed", r.followers.contains(me.fid)))
					.append(attr("followers", r.followers.size())).append(attr("checkins", checkins))
					.append(attr("raters", r.stars.size()))
					.append(attr("stars", r.stars.isEmpty() ? "0" : String.valueOf((float) sum / r.stars.size())))
					.append(attr("is_rated", r.stars.containsKey(me.fid)));
			if (r.messages.isEmpty())
				b.append("/>\n");
			else
				b.append(">\n").append(messageXml(r.messages.get(r.messages.size() - 1))).append("</room>\n");
		}
		return b.append("</rooms>\n").append(END).toString();
	}

	private String membersXml(List<User> users, Function<User, String> child) {
		StringBuilder b = new StringBuilder(OK).append("<members>\n");
		for (User u : users)
			b.append(memberXml(u, child == null ? null : child.apply(u)));
		return b.append("</members>\n").append(END).toString();
	}

	private static String memberXml(User u, String child) {
		String start = "<user" + attr("fid", u.fid) + attr("name", u.name) + attr("isonline", u.online)
				+ attr("num_of_badges", u.badges);
		return child == null ? start + "/>\n" : start + ">" + child + "</user>\n";
	}

	private static String roomMessagesXml(Room r, List<Msg> messages) {
		StringBuilder b = new StringBuilder("<rooms_msgs").append(attr("room_id", r.id)).append(attr("room_type", r.type)).append(">\n");
		for (Msg m : messages)
			b.append(messageXml(m));
		return b.append("</rooms_msgs>\n").toString();
	}

	private static String messageXml(Msg m) {
		return "<message" + attr("id", m.id) + attr("added", m.added) + ">\n<user>" + m.from + "</user>\n<user_name>"
				+ esc(m.name) + "</user_name>\n<text>" + esc(m.text) + "</text>\n<num_like>" + m.likers.size()
				+ "</num_like>\n<num_dislike>" + m.dislikers.size() + "</num_dislike>\n</message>\n";
	}

	private String adminXml(String type, User from, String inner) {
		return "<admin_msg" + attr("admin_type", type) + attr("admin_msg_id", mNextAdminId++) + ">\n<user"
				+ attr("fid", from.fid) + attr("name", from.name) + "/>\n" + inner + "</admin_msg>\n";
	}

	private String roomAdminXml(Room r) {
		return "<room" + attr("room_id", r.id) + attr("name", r.name) + attr("latitude", r.lat)
				+ attr("longtitude", r.lon) + attr("mem_count", members(r).size()) + attr("move_room", r.moving)
				+ attr("room_type", r.type) + "/>\n";
	}

	private static String privateRoomXml(Room r, User guest) {
		return "<room" + attr("privateroomid", r.id) + attr("private_guest_fid", guest.fid) + ">\n<user"
				+ attr("fid", guest.fid) + attr("name", guest.name) + "/>\n</room>\n";
	}

	private static String attr(String name, Object value) {
		return " " + name + "=\"" + esc(String.valueOf(value)) + "\"";
	}

	/** Escapes once for XML text and attributes; drops characters XML 1.0 cannot carry. */
	private static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': b.append("&amp;"); break;
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '"': b.append("&quot;"); break;
			case '\'': b.append("&apos;"); break;
			case '\n': case '\r': case '\t': b.append("&#").append((int) c).append(';'); break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)
					b.append(c);
			}
		}
		return b.toString();
	}
}

/*
 * Stand-in for the GameView server (a game's sign-in and billing server): not the real server;
 * a plain in-memory server on the JDK's HttpServer that answers the requests GameviewUtils sends
 * (GET <base><action>?appId=..&<args>&sign=md5(values in order + secretKey)).
 */
package com.seltalix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class GameviewServer {

	static final int SUCCESS = 1000;
	static final int REFUSED = 1001;
	static final int SIGN_ERR = 1002;

	static final String[] PAY_TYPES = { "molstore", "google", "transfer" };
	static final String[] PRIZES = { "A", "B", "C", "D" };
	static final int[] PRIZE_FRIENDS = { 0, 3, 5, 10 };
	static final Map<String, Color> IMAGES = Map.of("banner", Color.ORANGE,
			"popup", Color.MAGENTA, "popup2", Color.CYAN, "ad", Color.BLUE, "share", Color.GREEN,
			"profile", Color.GRAY);

	static class Member {
		int idn, friends, best = -1, balance = 5;
		String loginId, pw, email, name, fbId, imei, token;
		boolean guest;
		Set<String> collected = new HashSet<>();
	}

	static class Order {
		String orderId, productId, payType;
		int idn, price, status;
	}

	/** A refusal: answered as another code with its message. */
	static class Refused extends RuntimeException {
		final int code;

		Refused(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final String appId;
	private final String secretKey;
	private HttpServer server;
	private final Map<Integer, Member> members = new HashMap<>();
	private final Map<String, Member> accounts = new HashMap<>();
	private final Map<String, Member> guests = new HashMap<>();
	private final Map<String, Member> fbMembers = new HashMap<>();
	private final Map<String, String> fbIds = new HashMap<>();
	private final Map<String, Order> orders = new HashMap<>();
	private final Map<String, List<JsonObject>> mailboxes = new HashMap<>();
	private int nextIdn = 10001;
	private int nextOrder = 1;
	private boolean showBanner = true;

	public GameviewServer(String appId, String secretKey) {
		this.appId = appId;
		this.secretKey = secretKey;
	}

	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/gameview/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/gameview/";
	}

	/** Whether the banner answers tell the game to show its banners. */
	public void setShowBanner(boolean show) {
		showBanner = show;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		GameviewServer s = new GameviewServer("YOUR_APP_ID", "YOUR_SECRET_KEY");
		s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("GameviewServer at " + s.baseUrl());
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String action = ex.getRequestURI().getPath().substring("/gameview/".length());
		if (action.startsWith("img/") && action.endsWith(".png")) {
			Color color = IMAGES.get(action.substring(4, action.length() - 4));
			if (color == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "image/png", png(color));
			}
			System.out.println("GameviewServer " + action + " -> " + (color == null ? 404 : 200));
			return;
		}
		Map<String, String> p = new LinkedHashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1),
						StandardCharsets.UTF_8));
			}
		}
		JsonObject answer;
		try {
			checkSign(p);
			answer = answer(action, p);
		} catch (Refused e) {
			answer = reply(e.code, e.getMessage(), null);
		} catch (RuntimeException e) {
			answer = reply(REFUSED, "bad request: " + e, null);
		}
		System.out.println("GameviewServer " + action + " -> " + answer.get("code"));
		send(ex, 200, "application/json; charset=utf-8",
				answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void checkSign(Map<String, String> p) {
		check(appId.equals(p.get("appId")), SIGN_ERR, "unknown app: " + p.get("appId"));
		StringBuilder text = new StringBuilder();
		p.forEach((k, v) -> text.append("sign".equals(k) ? "" : v));
		check(md5(text + secretKey).equals(p.get("sign")), SIGN_ERR, "bad sign");
	}

	private JsonObject answer(String action, Map<String, String> p) {
		Member m;
		Order o;
		JsonObject data = new JsonObject();
		switch (action) {
		case "reg":
			need(p, "id", "pw");
			check(!accounts.containsKey(p.get("id")), "account already exists");
			m = newMember(p.get("id"), p.get("pw"), false);
			m.email = p.get("email");
			m.imei = p.get("imei");
			return reply(SUCCESS, "register success", loginData(m));
		case "login":
			m = account(p.get("id"), p.get("pw"));
			m.token = UUID.randomUUID().toString();
			return reply(SUCCESS, "login success", loginData(m));
		case "getGuestAccount":
			m = guests.get(p.get("imei"));
			if (m == null) {
				m = newMember(null, UUID.randomUUID().toString().substring(0, 8), true);
				m.imei = p.get("imei");
				guests.put(m.imei, m);
			}
			data = loginData(m);
			data.addProperty("GameLoginID", m.loginId);
			data.addProperty("Password", m.pw);
			return reply(SUCCESS, "guest login success", data);
		case "bind":
			need(p, "id", "pw", "guestid");
			m = accounts.get(p.get("guestid"));
			check(m != null && m.guest, "guest account not found");
			check(!accounts.containsKey(p.get("id")), "account already exists");
			accounts.remove(m.loginId);
			guests.remove(m.imei);
			m.loginId = p.get("id");
			m.pw = p.get("pw");
			m.name = p.get("nicknames");
			m.guest = false;
			accounts.put(m.loginId, m);
			return reply(SUCCESS, "bind success", loginData(m));
		case "restPwd":
			need(p, "pw");
			m = accounts.get(p.get("id"));
			check(m != null, "account not found");
			check(m.pw.equals(p.get("opw")), "old password is wrong");
			m.pw = p.get("pw");
			return reply(SUCCESS, "password changed", loginData(m));
		case "forget":
			m = accounts.get(p.get("id"));
			check(m != null && m.email != null && m.email.equalsIgnoreCase(p.get("email")),
					"account and email do not match");
			return reply(SUCCESS, "the password was sent to " + m.email, null);
		case "platLogin":
			need(p, "id");
			m = fbMembers.get(p.get("id"));
			boolean first = m == null;
			if (first) {
				m = newMember(p.get("plat") + "_" + p.get("id"), UUID.randomUUID().toString(),
						false);
				m.fbId = p.get("id");
				m.email = p.get("email");
				m.imei = p.get("imei");
				fbMembers.put(m.fbId, m);
			}
			m.token = UUID.randomUUID().toString();
			data = loginData(m);
			data.addProperty("IsFirstTime", first);
			return reply(SUCCESS, "login success", data);
		case "facebookBind":
			need(p, "fbid");
			m = account(p.get("id"), p.get("pw"));
			check(fbMembers.getOrDefault(p.get("fbid"), m) == m,
					"this facebook account is bound to another account");
			fbMembers.remove(m.fbId);
			m.fbId = p.get("fbid");
			m.name = p.get("name");
			fbMembers.put(m.fbId, m);
			return reply(SUCCESS, "facebook bind success", loginData(m));
		case "findFacebookId":
			need(p, "username");
			String id = fbIds.computeIfAbsent(p.get("username"),
					k -> String.valueOf(100000000L + fbIds.size() + 1));
			return obj("code", SUCCESS, "message", "ok", "id", id);
		case "uploadScore":
			m = member(p.get("idn"));
			m.best = Math.max(m.best, Integer.parseInt(p.get("score")));
			return reply(SUCCESS, "score saved", obj("name", displayName(m), "credits", m.best));
		case "listScore":
			List<Member> ranked = new ArrayList<>(members.values());
			ranked.removeIf(x -> x.best < 0);
			ranked.sort((a, b) -> b.best - a.best);
			JsonArray rows = new JsonArray();
			for (Member x : ranked) {
				rows.add(obj("name", displayName(x), "credits", x.best, "profile_pic",
						baseUrl() + "img/profile.png"));
			}
			return reply(SUCCESS, "ok", rows);
		case "loadPayList":
			int currencyNum = Integer.parseInt(p.get("currencyNum"));
			check(currencyNum > 0, "no product for " + currencyNum);
			JsonArray items = new JsonArray();
			for (String payType : PAY_TYPES) {
				items.add(obj("ProductID", "gv.points." + currencyNum, "ProductName", currencyNum
						+ " points", "PayType", payType, "Price", String.format(Locale.US, "%.2f",
						currencyNum / 100.0), "CurrencyCode", "USD", "Currency", currencyNum));
			}
			return reply(SUCCESS, "ok", items);
		case "payOrder":
			need(p, "payType", "productId");
			Matcher price = Pattern.compile("^gv\\.points\\.(\\d+)$").matcher(p.get("productId"));
			check(price.matches(), "unknown product: " + p.get("productId"));
			o = new Order();
			o.orderId = "GV" + (100000 + nextOrder++);
			o.idn = member(p.get("idn")).idn;
			o.productId = p.get("productId");
			o.payType = p.get("payType");
			o.price = Integer.parseInt(price.group(1));
			orders.put(o.orderId, o);
			return reply(SUCCESS, "order created", obj("OrderID", o.orderId));
		case "queryTxStatus":
			return reply(SUCCESS, "ok", txData(order(p.get("orderId"))));
		case "molpayRec":
			o = order(p.get("orderId"));
			check(String.valueOf(o.price).equals(p.get("amount")),
					"amount " + p.get("amount") + " is not the order's price " + o.price);
			check("00".equals(p.get("status_code")),
					"payment failed (" + p.get("status_code") + ")");
			o.status = 1;
			return reply(SUCCESS, "payment received", txData(o));
		case "googleResultCallBack":
			o = order(p.get("orderId"));
			JsonObject purchase = JsonParser.parseString(p.get("original")).getAsJsonObject();
			check(o.orderId.equals(purchase.get("developerPayload").getAsString()),
					"the purchase is not for this order");
			check(o.productId.equals(purchase.get("productId").getAsString()),
					"the purchase is not for this order's product");
			check(String.valueOf(o.idn).equals(p.get("idn")), "the order is another member's");
			o.status = 1;
			return reply(SUCCESS, "payment received", txData(o));
		case "transferSubmit":
			o = order(p.get("orderId"));
			check(String.valueOf(o.idn).equals(p.get("idn")), "the order is another member's");
			check(o.productId.equals(p.get("productId")), "the order is for another product");
			o.status = 1;
			return reply(SUCCESS, "payment received", txData(o));
		case "getPrizeList":
			return reply(SUCCESS, "ok", prizeData(member(p.get("idn"))));
		case "colPrize":
			m = member(p.get("idn"));
			String prize = p.get("prizeid");
			check(prizeStatus(m, prize) == 1, "prize " + prize + " is not ready to collect");
			m.collected.add(prize);
			return reply(SUCCESS, "prize " + prize + " collected", prizeData(m));
		case "getSendBalance":
			return reply(SUCCESS, "ok", obj("Balance", member(p.get("idn")).balance));
		case "sendLife":
			m = member(p.get("idn"));
			need(p, "sendtofbid");
			check(m.balance > 0, "no lives left to send today");
			m.balance--;
			mailbox("fb:" + p.get("sendtofbid")).add(message("A life for you",
					displayName(m) + " sent you a life."));
			return reply(SUCCESS, "life sent", obj("Balance", m.balance));
		case "getMessage":
			m = member(p.get("idn"));
			JsonArray list = new JsonArray();
			mailbox("idn:" + m.idn).forEach(list::add);
			if (m.fbId != null) {
				mailbox("fb:" + m.fbId).forEach(list::add);
			}
			return reply(SUCCESS, "ok", list);
		case "getBannerInfo":
		case "getBannerInfo2":
			JsonArray banners = new JsonArray();
			for (String image : "getBannerInfo".equals(action) ? new String[] { "banner" }
					: new String[] { "popup", "popup2" }) {
				banners.add(obj("BannerURL", baseUrl() + "img/" + image + ".png", "RedirectURL",
						"http://www.example/event", "CloseTime", 5, "BannerType", 1));
			}
			return reply(SUCCESS, "ok", obj("ShowBanner", showBanner, "Banner", banners));
		case "ad":
			return reply(SUCCESS, "ok", obj("BannerURL", baseUrl() + "img/ad.png",
					"RedirectURL", "http://www.example/event", "BannerType", 1, "ButtonType", 1,
					"ButtonURL", "http://market.example/app", "ButtonText", "Rate us"));
		case "loadShare":
			return reply(SUCCESS, "ok", obj("Title", "Dance with me", "Caption", "GameView Dance",
					"ShareContent", "I am dancing in GameView Dance. Join me!", "ShareImage",
					baseUrl() + "img/share.png", "ClickURL", "http://www.example/dance",
					"ShareTimes", 3));
		case "updateFriendList":
			m = member(p.get("idn"));
			String friends = p.get("friends").trim();
			m.friends = friends.startsWith("[") ? JsonParser.parseString(friends)
					.getAsJsonArray().size() : friends.isEmpty() ? 0 : friends.split(",").length;
			data = echo(p);
			data.addProperty("FriendCount", m.friends);
			return reply(SUCCESS, "friend list saved", data);
		case "saveUserInfo":
			m = member(p.get("idn"));
			m.email = p.get("email").isEmpty() ? m.email : p.get("email");
			m.name = p.get("name").isEmpty() ? m.name : p.get("name");
			return reply(SUCCESS, "saved", echo(p));
		case "updateRecommededBy":
			member(p.get("idn"));
			return reply(SUCCESS, "saved", echo(p));
		case "asynFinish":
			check(order(p.get("txId")).status == 1, "order not paid: " + p.get("txId"));
			return reply(SUCCESS, "ok", echo(p));
		case "payProperties":
		case "copyRight":
		case "getRojoResult":
			return reply(SUCCESS, "ok", echo(p));
		default:
			throw new Refused(REFUSED, "unknown action: " + action);
		}
	}

	private Member newMember(String loginId, String pw, boolean guest) {
		Member m = new Member();
		m.idn = nextIdn++;
		m.loginId = loginId == null ? "guest" + m.idn : loginId;
		m.pw = pw;
		m.guest = guest;
		m.token = UUID.randomUUID().toString();
		members.put(m.idn, m);
		accounts.put(m.loginId, m);
		mailbox("idn:" + m.idn).add(message("Welcome", "Welcome to GameView, " + m.loginId + "!"));
		return m;
	}

	private Member account(String id, String pw) {
		Member m = accounts.get(id);
		check(m != null, "account not found");
		check(m.pw.equals(pw), "wrong password");
		return m;
	}

	private Member member(String idn) {
		Member m = idn == null || !idn.matches("\\d+") ? null : members.get(Integer.parseInt(idn));
		check(m != null, "member not found: " + idn);
		return m;
	}

	private Order order(String orderId) {
		Order o = orders.get(orderId);
		check(o != null, "order not found: " + orderId);
		return o;
	}

	/** Refuses the request (another code, with the message) unless ok. */
	private static void check(boolean ok, String message) {
		check(ok, REFUSED, message);
	}

	private static void check(boolean ok, int code, String message) {
		if (!ok) {
			throw new Refused(code, message);
		}
	}

	private static void need(Map<String, String> p, String... names) {
		for (String name : names) {
			check(p.get(name) != null && !p.get(name).isEmpty(), name + " is required");
		}
	}

	private JsonObject loginData(Member m) {
		return obj("MemberIDN", m.idn, "LoginID", m.loginId, "GameID", appId, "Token", m.token,
				"BalancePoint", 0, "IsGuest", m.guest ? 1 : 0);
	}

	private static String displayName(Member m) {
		return m.name == null || m.name.isEmpty() ? m.loginId : m.name;
	}

	private static JsonObject txData(Order o) {
		return obj("OrderID", o.orderId, "payment_status", o.status, "price", o.price);
	}

	private static int prizeStatus(Member m, String prize) {
		int i = Arrays.asList(PRIZES).indexOf(prize);
		check(i >= 0, "unknown prize: " + prize);
		return m.collected.contains(prize) ? 2 : m.friends >= PRIZE_FRIENDS[i] ? 1 : 0;
	}

	private static JsonObject prizeData(Member m) {
		JsonObject data = new JsonObject();
		int next = 0;
		for (int i = 0; i < PRIZES.length; i++) {
			int status = prizeStatus(m, PRIZES[i]);
			data.addProperty("Prize" + PRIZES[i] + "Status", status);
			next = status == 0 && next == 0 ? PRIZE_FRIENDS[i] : next;
		}
		data.addProperty("NextPrizeNeedFriend", next);
		return data;
	}

	/** The arguments sent, without appId and sign. */
	private static JsonObject echo(Map<String, String> p) {
		JsonObject data = new JsonObject();
		p.forEach((k, v) -> {
			if (!"appId".equals(k) && !"sign".equals(k)) {
				data.addProperty(k, v);
			}
		});
		return data;
	}

	private List<JsonObject> mailbox(String key) {
		return mailboxes.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private static JsonObject message(String title, String content) {
		return obj("Title", title, "Content", content, "Date",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
	}

	/** A JSON object from name/value pairs (String, Number, Boolean or JsonElement values). */
	private static JsonObject obj(Object... nameValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			String name = (String) nameValues[i];
			Object v = nameValues[i + 1];
			if (v instanceof JsonElement) {
				o.add(name, (JsonElement) v);
			} else if (v instanceof Number) {
				o.addProperty(name, (Number) v);
			} else if (v instanceof Boolean) {
				o.addProperty(name, (Boolean) v);
			} else {
				o.addProperty(name, (String) v);
			}
		}
		return o;
	}

	private static JsonObject reply(int code, String message, JsonElement data) {
		return data == null ? obj("code", code, "message", message)
				: obj("code", code, "message", message, "data", data);
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] png(Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body)
			throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

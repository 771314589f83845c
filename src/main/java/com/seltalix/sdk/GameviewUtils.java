/*
 * Each public method is one server action: it lists its parameter names and values, and request()
 * turns them into a signed GET URL and fetches it through HttpUtils. The body is returned as UTF-8
 * text, or null when HttpUtils returns no bytes. The sign covers appId, every value in the order
 * given, then secretKey. Parameter order is part of the contract, because reordering pairs changes
 * the sign. payOrderToUrl and imgLoad are the exceptions: the first returns the signed URL without
 * fetching it, and the second fetches a given URL unsigned.
 */
package com.seltalix.sdk;

import android.util.Log;

import com.skyme.util.HttpUtils;
import com.skyme.util.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class GameviewUtils {

	private static final String TAG = GameviewUtils.class.getSimpleName();

	/**
	 * appId and secretKey go into every sign; appId is also always the first query parameter.
	 */
	private final String appId;
	private final String secretKey;

	public GameviewUtils(String appId, String secretKey) {
		this.appId = appId;
		this.secretKey = secretKey;
	}

	// <base><action>?appId=..&name=value..&sign=md5(appId + values in order + secretKey)
	private String buildUrl(String action, String... nameValues) {

		StringBuilder url = new StringBuilder(System.getProperty(
				"gameview.server", "http://api.example/gameview/"));
		StringBuilder signText = new StringBuilder();
		url.append(action).append("?appId=").append(encode(appId));
		// A null appId is signed as empty, matching encode(), which sends it as an empty value.
		signText.append(appId == null ? "" : appId);
		// Reads name/value pairs. An odd trailing name is dropped: with three entries i=0 takes
		// one pair, then 3 < 3 fails and the loop stops.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			String value = nameValues[i + 1] == null ? "" : nameValues[i + 1];
			// Names go in unencoded and values URL-encoded, but the sign uses the raw value, so "a
			// b" is signed as "a b" and sent as "a+b".
			url.append('&').append(nameValues[i]).append('=').append(encode(value));
			signText.append(value);
		}
		signText.append(secretKey == null ? "" : secretKey);
		// With appId "A", secretKey "S" and one pair txId "T1", the signed text is "AT1S" and the
		// URL ends "?appId=A&txId=T1&sign=" plus MD5.getMD5 of those UTF-8 bytes.
		url.append("&sign=").append(MD5.getMD5(signText.toString().getBytes(
				StandardCharsets.UTF_8)));
		return url.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this exception only converts
			// the checked type.
			throw new IllegalStateException(e);
		}
	}

	private String request(String action, String... nameValues) {

		String url = buildUrl(action, nameValues);
		Log.d(TAG, "http req:" + action);
		byte[] data = HttpUtils.sendHttpRequestByGetBytes(url);
		// A null from HttpUtils passes through as null, so every caller of request() has to handle
		// a null answer.
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public String getRojoResult(String result_json) {
		return request("getRojoResult", "result_json", result_json);
	}

	public String asynFinish(String txId) {
		return request("asynFinish", "txId", txId);
	}

	public String loadPayList(int idn, int currencyNum, String merchant) {
		return request("loadPayList", "idn", String.valueOf(idn), "currencyNum",
				String.valueOf(currencyNum), "merchant", merchant);
	}

	public String payProperties() {
		// With no pairs the sign covers only appId followed by secretKey.
		return request("payProperties");
	}

	private String[] payOrderParams(int idn, String zoneId, String roleId,
			String payType, String productId, String merchant,
			String extraparam1, String molchannel, String indomogByBankCode,
			String consumerNumber) {
		// Shared so payOrder and payOrderToUrl send the same ten pairs in the same order, and so
		// produce the same sign for the same input.
		return new String[] { "idn", String.valueOf(idn), "zoneId", zoneId,
				"roleId", roleId, "payType", payType, "productId", productId,
				"merchant", merchant, "extraparam1", extraparam1, "molchannel",
				molchannel, "indomogByBankCode", indomogByBankCode,
				"consumerNumber", consumerNumber };
	}

	public String payOrder(int idn, String zoneId, String roleId,
			String payType, String productId, String merchant,
			String extraparam1, String molchannel, String indomogByBankCode,
			String consumerNumber) {
		return request("payOrder", payOrderParams(idn, zoneId, roleId, payType,
				productId, merchant, extraparam1, molchannel,
				indomogByBankCode, consumerNumber));
	}

	public String payOrderToUrl(int idn, String zoneId, String roleId,
			String payType, String productId, String merchant,
			String extraparam1, String molchannel, String indomogByBankCode,
			String consumerNumber) {
		// Builds the same signed payOrder URL but does not fetch it; the caller decides how to
		// open it.
		return buildUrl("payOrder", payOrderParams(idn, zoneId, roleId,
				payType, productId, merchant, extraparam1, molchannel,
				indomogByBankCode, consumerNumber));
	}

	public String googleResultCallBack(String orderId, int idn, String zoneId,
			String roleId, String payType, String original, String signature) {
		return request("googleResultCallBack", "orderId", orderId, "idn",
				String.valueOf(idn), "zoneId", zoneId, "roleId", roleId,
				"payType", payType, "original", original, "signature", signature);
	}

	public String transferSubmit(String orderId, String productId, int idn,
			String zoneId, String roleId, String payType, String extraparam1) {
		return request("transferSubmit", "orderId", orderId, "productId",
				productId, "idn", String.valueOf(idn), "zoneId", zoneId,
				"roleId", roleId, "payType", payType, "extraparam1", extraparam1);
	}

	public String molpayRec(String orderId, String amount, String desc,
			String id, String status_code) {
		return request("molpayRec", "orderId", orderId, "amount", amount,
				"desc", desc, "id", id, "status_code", status_code);
	}

	public String queryTxStatus(String orderId, String payType) {
		return request("queryTxStatus", "orderId", orderId, "payType", payType);
	}

	public String saveUserInfo(int idn, String contact, String email, String name) {
		return request("saveUserInfo", "idn", String.valueOf(idn), "contact",
				contact, "email", email, "name", name);
	}

	public byte[] imgLoad(String url) {
		// Fetches the given URL as it is, with no appId, parameters or sign added.
		return HttpUtils.sendHttpRequestByGetBytes(url);
	}

	public String ad() {
		return request("ad");
	}

	public String copyRight() {
		return request("copyRight");
	}

	public String listScore(int idn) {
		return request("listScore", "idn", String.valueOf(idn));
	}

	public String uploadScore(String idn, int score) {
		// Here idn is already text, while listScore takes an int; both go on the wire as text.
		return request("uploadScore", "idn", idn, "score", String.valueOf(score));
	}

	public String login(String id, String pw, String os, String imei) {
		return request("login", "id", id, "pw", pw, "os", os, "imei", imei);
	}

	public String getGuestAccount(String imei, String merchant) {
		return request("getGuestAccount", "imei", imei, "merchant", merchant);
	}

	public String platLogin(String id, String email, String plat, String os,
			String imei, String thumb) {
		return request("platLogin", "id", id, "email", email, "plat", plat,
				"os", os, "imei", imei, "thumb", thumb);
	}

	public String findFacebookId(String username) {
		return request("findFacebookId", "username", username);
	}

	public String reg(String id, String pw, String email, String os, String imei) {
		return request("reg", "id", id, "pw", pw, "email", email, "os", os,
				"imei", imei);
	}

	public String bind(String id, String pw, String guestid, String nicknames) {
		return request("bind", "id", id, "pw", pw, "guestid", guestid,
				"nicknames", nicknames);
	}

	public String forget(String id, String email) {
		return request("forget", "id", id, "email", email);
	}

	public String facebookBind(String fbid, String thumb, String name,
			String fbmail, String id, String pw) {
		return request("facebookBind", "fbid", fbid, "thumb", thumb, "name",
				name, "fbmail", fbmail, "id", id, "pw", pw);
	}

	public String restPwd(String id, String opw, String pw) {
		return request("restPwd", "id", id, "opw", opw, "pw", pw);
	}

	public String getSendBalance(String idn) {
		return request("getSendBalance", "idn", idn);
	}

	public String updateFriendList(String idn, String friends) {
		return request("updateFriendList", "idn", idn, "friends", friends);
	}

	public String updateRecommededBy(String idn, String recommededfbid,
			String recommededfbemail) {
		return request("updateRecommededBy", "idn", idn, "recommededfbid",
				recommededfbid, "recommededfbemail", recommededfbemail);
	}

	public String sendLife(String idn, String sendtofbid, String sendtofbemail) {
		return request("sendLife", "idn", idn, "sendtofbid", sendtofbid,
				"sendtofbemail", sendtofbemail);
	}

	public String getPrizeList(String idn) {
		return request("getPrizeList", "idn", idn);
	}

	public String getMessage(String idn) {
		return request("getMessage", "idn", idn);
	}

	public String colPrize(String idn, String prizeid) {
		return request("colPrize", "idn", idn, "prizeid", prizeid);
	}

	public String getBannerInfo(int orientation) {
		return request("getBannerInfo", "orientation", String.valueOf(orientation));
	}

	public String getBannerInfo2(int orientation) {
		return request("getBannerInfo2", "orientation", String.valueOf(orientation));
	}

	public String loadShare() {
		return request("loadShare");
	}
}

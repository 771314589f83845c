/*
 * Holds settings for the SDK's login and payment services in two separate stores. The MFACE values
 * and the language code are static and set by initialMface. The other settings live on one
 * instance that initial() builds and getInstance() returns. Neither initializer sets or requires
 * the other. Allowed payment channels arrive as a JSON array and are indexed by their upper-cased
 * "channel" name, so lookups ignore case.
 */
package com.seltalix.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfig {

	// ////////////////////////////////////////////////////////////
	// /MFACE
	// ////////////////////////////////////////////////////////////

	private static int lang = 2; 

	private static String mface_AppId;

	private static String mface_SecretKey;

	private static boolean mface_debugAble;

	/**
	 * The static values keep their defaults (null, false and language 2) until this runs, and a
	 * later call overwrites all four.
	 */
	protected static void initialMface(String AppId, String SecretKey, boolean debugAble, int _lang) {
		mface_AppId = AppId;
		mface_SecretKey = SecretKey;
		mface_debugAble = debugAble;

		lang = _lang;
	}

	// ////////////////////////////////////////////////////////////
	// /END MFACE
	// ////////////////////////////////////////////////////////////



	// ////////////////////////////////////////////////////////////
	// /EASY2PAY
	// ////////////////////////////////////////////////////////////

	private String easy2pay_partnerID;

	private String easy2pay_key;




	private String molpay_MerchantId;

	// App名稱,
	private String molpay_AppName;

	// 商家驗證碼
	private String molpay_VerifyKey;

	// 特店號碼
	private String molstore_AppCode;

	// 特店密碼
	private String molstore_SecretKey;

	// 測試串接
	private boolean molstore_debug;

	private String mycard_GameId;

	private String mycard_GameId_hw;

	// 我的卡幣遊戲商的安全碼
	private String mycard_CompanySecurityKey;

	private boolean mycard_ShowDebugger;

	// 是否為測試伺服器
	private boolean mycard_IsTestServer;

	private String molpay_UserName;

	private String molpay_Password;


	/**
	 * Each key is the upper-cased "channel" string of an allowed-channel object, and the value is
	 * that whole object. The constructor always creates the map, so it is empty rather than null
	 * when no channels are allowed.
	 */
	private Map<String, JSONObject> molpay_Channel;

	/**
	 * Null until the first call to initial(), and replaced by every later call.
	 */
	private static SdkConfig instance;
	private static final String TAG = SdkConfig.class.getSimpleName();

	private SdkConfig(String merchantId, 
			String appName, 
			String verifyKey, 
			String loginUserName, 
			String loginPassword, 
			JSONArray allowChannel,
			String store_AppCode,
			String store_SecretKey, 
			boolean store_debug,
			String mycard_gameid,
			String mycard_gameid_hw,
			String mycard_CompanySecurityKey, 
			boolean mycard_ShowDebugger,
			boolean mycard_IsTestServer,						String MLogin_easy2pay_partnerID,
			String MLogin_easy2pay_key){
		this.molpay_MerchantId = merchantId;
		this.molpay_AppName = appName;
		this.molpay_VerifyKey = verifyKey;
		this.molstore_AppCode = store_AppCode;
		this.molstore_SecretKey = store_SecretKey;
		this.molstore_debug = store_debug;

		this.mycard_GameId = mycard_gameid;
		this.mycard_GameId_hw = mycard_gameid_hw;
		this.mycard_CompanySecurityKey = mycard_CompanySecurityKey;
		this.mycard_ShowDebugger = mycard_ShowDebugger;
		this.mycard_IsTestServer = mycard_IsTestServer;
		this.molpay_UserName = loginUserName;
		this.molpay_Password = loginPassword;
		this.easy2pay_partnerID = MLogin_easy2pay_partnerID;
		this.easy2pay_key = MLogin_easy2pay_key;

		molpay_Channel = new HashMap<String, JSONObject>();

		// A null allowChannel throws here. An element that is not an object with a string
		// "channel" is logged and skipped, and the rest still load. Names that differ only in case
		// share one key, so the later entry wins: [{"channel":"abc"},{"channel":"ABC"}] leaves one
		// key "ABC" mapped to the second object.
		for(int i=0; i<allowChannel.length(); i++ ){

			try {
				molpay_Channel.put(allowChannel.getJSONObject(i).getString("channel").toUpperCase(), allowChannel.getJSONObject(i));
			} catch (JSONException e) {
				Log.w(TAG, e);
			}
		}
		Log.d(TAG,"sky u:"+loginUserName);
	}

	/**
	 * Builds a fresh configuration and replaces any earlier one. A caller still holding the old
	 * object from getInstance() keeps seeing the old values.
	 */
	public static void initial(
			String merchantId, 
			String append, 
			String verifyKey,
			String loginUserName, 
			String loginPassword, 
			JSONArray allowChannel,
			String store_AppCode, 
			String store_SecretKey,
			boolean store_debug,
			String mycard_gameid,
			String mycard_gameid_hw,
			String mycard_CompanySecurityKey,
			boolean mycard_ShowDebugger,
			boolean mycard_IsTestServer,
			String easy2pay_partnerID,
			String easy2pay_key){

		instance = new SdkConfig(merchantId, append, verifyKey, loginUserName, loginPassword, allowChannel,
				store_AppCode, store_SecretKey, store_debug, mycard_gameid, mycard_gameid_hw,
				mycard_CompanySecurityKey, mycard_ShowDebugger, mycard_IsTestServer,easy2pay_partnerID,easy2pay_key);
	}

	/**
	 * Throws a RuntimeException until initial() has run, instead of returning null.
	 */
	public static  SdkConfig getInstance(){
		if(instance == null){
			throw new RuntimeException("config is not initial()");
		}

		return instance;
	}


	public String getMolpay_MerchantId() {

		return molpay_MerchantId;
	}

	public String getMolpay_AppName() {
		return molpay_AppName;
	}

	public String getMolpay_VerifyKey() {
		return molpay_VerifyKey;
	}

	public String getMolstore_AppCode() {
		return molstore_AppCode;
	}

	public String getMolstore_SecretKey() {
		return molstore_SecretKey;
	}

	public boolean isMolstore_debug() {
		return molstore_debug;
	}

	public String getMycard_GameId() {
		return mycard_GameId;
	}

	public String getMycard_GameId_hw() {
		return mycard_GameId_hw;
	}

	public String getMycard_CompanySecurityKey() {
		return mycard_CompanySecurityKey;
	}

	public boolean isMycard_ShowDebugger() {
		return mycard_ShowDebugger;
	}

	public boolean isMycard_IsTestServer() {
		return mycard_IsTestServer;
	}

	/**
	 * Static like the other MFACE getters, so it works before initial(). It returns 2 until
	 * initialMface sets a language.
	 */
	public static int getLang() {
		return lang;
	}

	public static String getMface_AppId() {
		return mface_AppId;
	}

	public static String getMface_SecretKey() {
		return mface_SecretKey;
	}

	public static boolean isMface_debugAble() {
		return mface_debugAble;
	}

	public String getMolpay_UserName() {
		return molpay_UserName;
	}
	public String getMolpay_Password() {
		return molpay_Password;
	}
	
	/**
	 * Both the stored keys and the argument are upper-cased, so "abc" matches a channel given as
	 * "Abc". A null channel throws NullPointerException.
	 */
	public boolean isAllowChannel(String channel){
		return molpay_Channel.containsKey(channel.toUpperCase());
	}
	
	/**
	 * Returns the upper-cased names in a new list, so changing the list does not change the
	 * allowed set. HashMap iteration gives no fixed order.
	 */
	public List<String> getMolpay_Channel(){
		return new ArrayList<String>(molpay_Channel.keySet());
	}
	
	/**
	 * The list is new, but it holds the same JSONObject instances as the map, so an edit to one of
	 * them is seen by later calls.
	 */
	public List<JSONObject> loadAllMolpay(){
		
		return new ArrayList<JSONObject>(molpay_Channel.values());
	}

	public String getEasy2pay_partnerID() {
		return easy2pay_partnerID;
	}
	public String getEasy2pay_key() {
		return easy2pay_key;
	}
}

package com.seltalix.sdk;

/**
 * One leaderboard row: a server entry with a picture URL, or a Facebook friend with an id.
 */
public class FbScoreObj {

	private String name;
	private int score;
	private String imgUrl;
	private String fbId;
	private boolean fbFlag;

	/**
	 * Server row: fbFlag is whatever the caller passes, and fbId stays null.
	 */
	public FbScoreObj(String name, int score, String imgUrl, boolean fbFlag) {
		this.name = name;
		this.score = score;
		this.imgUrl = imgUrl;
		this.fbFlag = fbFlag;
	}

	/**
	 * Friend row: fbFlag is always true and imgUrl stays null.
	 */
	public FbScoreObj(String name, int score, String fbId) {
		this.name = name;
		this.score = score;
		this.fbId = fbId;
		this.fbFlag = true;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getFbId() {
		return fbId;
	}

	public boolean isFbFlag() {
		return fbFlag;
	}
}

/*
 * A plain holder of five public, mutable text fields with no logic.
 */
package com.seltalix.sdk;

public class FaceBookShare {

	public String name;
	public String caption;
	public String description;
	public String link;
	public String picture;
}

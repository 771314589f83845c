// Stand-in for the Facebook Android SDK 3.x HttpMethod: not the real SDK; the methods a stand-in
// graph Request can use.
package com.facebook;

/**
 * Unlike the SDK, no DELETE.
 */
public enum HttpMethod {
	GET,
	POST
}

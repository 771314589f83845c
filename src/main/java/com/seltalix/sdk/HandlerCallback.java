package com.seltalix.sdk;

/**
 * Receives the answer of an asynchronous SDK call on the main thread.
 */
public interface HandlerCallback<T> {

	/**
	 * t may be null when the request got no answer, which the callers here check.
	 */
	void run(T t);
}

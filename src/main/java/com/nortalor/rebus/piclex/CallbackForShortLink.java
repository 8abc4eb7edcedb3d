/*
 * Receives the short link string after a shortening request succeeds.
 */
package com.nortalor.rebus.piclex;

public interface CallbackForShortLink {
	public void responseRecieved(String shortLink);
}

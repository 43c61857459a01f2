package com.symevan;

/**
 * What a handler hands its SwipeListeners: a value, such as a payload in hex.
 */
public class SwipeEvent {

	private String value;

	public SwipeEvent(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}

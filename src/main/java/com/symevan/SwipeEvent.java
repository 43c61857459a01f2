package com.symevan;

/**
 * What a handler hands its SwipeListeners: the handler it came from and a value, such as a payload
 * in hex.
 */
public class SwipeEvent {

	private Object source;

	private String value;

	public SwipeEvent(Object source, String value) {
		this.source = source;
		this.value = value;
	}

	public Object getSource() {
		return source;
	}

	public String getValue() {
		return value;
	}

}

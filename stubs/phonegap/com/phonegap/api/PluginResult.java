/*
 * Stand-in for PhoneGap 1.x's plugin result (no registry serves PhoneGap):
 * a status and a message for the page, with the statuses that the app names.
 */
package com.phonegap.api;

import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		NO_RESULT, OK, INVALID_ACTION, JSON_EXCEPTION
	}

	private final Status status;
	private final Object message;
	private boolean keepCallback = false;

	public PluginResult(Status status) {
		this(status, (Object) null);
	}

	public PluginResult(Status status, String message) {
		this(status, (Object) message);
	}

	public PluginResult(Status status, JSONObject message) {
		this(status, (Object) message);
	}

	private PluginResult(Status status, Object message) {
		this.status = status;
		this.message = message;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public Status getStatus() {
		return status;
	}

	public Object getMessage() {
		return message;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}
}

// Stand-in for the Facebook SDK (com.facebook.SessionState): the state of a Session.
package com.facebook;

public enum SessionState {
	/**
	 * Play services' Facebook counterpart, the SDK, has more states, such as OPENING and
	 * CLOSED_LOGIN_FAILED; this stub has two.
	 */
	OPENED, CLOSED;

	public boolean isOpened() {
		return this == OPENED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}

// Stand-in for the Facebook SDK (com.facebook.Session): a Facebook sign-in; the stand-in never signs in, so no session is ever opened.
package com.facebook;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}

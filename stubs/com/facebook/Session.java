// Stand-in for the Facebook SDK's Session (Facebook sign-in needs the Facebook app and servers,
// which no machine here has): nothing here opens a session, so the active session is null unless
// one is set; a session is open until it is closed.
package com.facebook;

public class Session {
    private static Session activeSession;

    private boolean closed;

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public boolean isOpened() {
        return !closed;
    }

    public boolean isClosed() {
        return closed;
    }

    public void closeAndClearTokenInformation() {
        closed = true;
    }

    /** Told of session changes; there are none without sign-in. */
    public interface StatusCallback {
    }
}

package com.sankuai.xm.imui.session;

/**
 * Builds the screen of a session that opens; a host subclasses it to give its own fragment.
 */
public class SessionProvider {
    public SessionFragment createSessionFragment() {
        return new SessionFragment();
    }
}

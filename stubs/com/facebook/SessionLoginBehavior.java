// Stand-in for Facebook's 3.x SDK SessionLoginBehavior (there is no login screen here to choose).
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}

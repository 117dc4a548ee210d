// Stand-in for Facebook's 3.x SDK SessionDefaultAudience (no posts are made here, so it changes nothing).
package com.facebook;

public enum SessionDefaultAudience {
	FRIENDS
}

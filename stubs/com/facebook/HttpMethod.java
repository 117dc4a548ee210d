// Stand-in for Facebook's 3.x SDK HttpMethod (the Graph stand-in answers reads only).
package com.facebook;

public enum HttpMethod {
	GET
}

// Stand-in for Facebook Audience Network's Ad (no ad servers here).
package com.facebook.ads;

public interface Ad {
}

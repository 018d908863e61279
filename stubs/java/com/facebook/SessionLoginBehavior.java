/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.SessionLoginBehavior. The stand-in's
 * sign-in is the same whatever the behaviour.
 */
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK
}

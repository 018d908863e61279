/*
 * Holds the fully qualified class name of the Unity player activity as a mutable static string.
 */
package com.dalsavia.games.sdkwrapper;

public class Constants {
	public static String MainActivityClass = "com.unity3d.player.UnityPlayerActivity";
}

/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine that loads this plug-in).
 * Only what the SDK calls: UnitySendMessage prints one line per message and keeps the messages in
 * order so that a run can read them; currentActivity is the game's activity, as Unity sets it.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static Activity currentActivity;

	private static final List<String[]> messages = new ArrayList<String[]>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] {gameObject, method, message});
		}
		System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
	}

	/** The messages received so far, each as {object, method, message}. */
	public static List<String[]> getMessages() {
		synchronized (messages) {
			return new ArrayList<String[]>(messages);
		}
	}

	public static void clearMessages() {
		synchronized (messages) {
			messages.clear();
		}
	}
}

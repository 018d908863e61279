/*
 * Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker. Only what the SDK
 * calls. It sends nothing: it keeps the context it is given and the activities started and stopped, in
 * order, for a run to read; getTracker gives its one Tracker.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {

	private static EasyTracker instance;
	private static final Tracker tracker = new Tracker();

	private Context context;
	private final List<Activity> startedActivities = new ArrayList<Activity>();
	private final List<Activity> stoppedActivities = new ArrayList<Activity>();

	private EasyTracker() {
	}

	public static synchronized EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Unlike GA v2's EasyTracker, starting an activity does not set the context here.
	 */
	public synchronized void activityStart(Activity activity) {
		startedActivities.add(activity);
	}

	public synchronized void activityStop(Activity activity) {
		stoppedActivities.add(activity);
	}

	public Context getContext() {
		return context;
	}

	public synchronized List<Activity> getStartedActivities() {
		return new ArrayList<Activity>(startedActivities);
	}

	public synchronized List<Activity> getStoppedActivities() {
		return new ArrayList<Activity>(stoppedActivities);
	}
}

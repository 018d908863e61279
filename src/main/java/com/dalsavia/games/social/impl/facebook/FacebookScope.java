package com.dalsavia.games.social.impl.facebook;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Each constant wraps the exact permission string sent to Facebook; toString returns that string,
 * not the constant name, so the string is what any list built from these values carries.
 */
public enum FacebookScope {
	// Administer your Ads
	FB_ADS_MANAGEMENT("ads_management"),
	// Create and modify events on behalf of the user.
	FB_CREATE_EVENT("create_event"),
	// Post notes.
	FB_CREATE_NOTE("create_note"),
	// Send email to people granting you offline_access.
	FB_EMAIL("email"),
	FB_EXPORT_STREAM("export_stream"),
	// View the About Me section of other people who use your app.
	FB_FRIENDS_ABOUT_ME("friends_about_me"),
	// View the activities of other people who use your app.
	FB_FRIENDS_ACTIVITIES("friends_activities"),
	// View the birthdays of other people who use your app.
	FB_FRIENDS_BIRTHDAY("friends_birthday"),
	// View the checkins of other people who use your app.
	FB_FRIENDS_CHECKINS("friends_checkins"),
	// View the education history of other people who use your app.
	FB_FRIENDS_EDUCATION_HISTORY("friends_education_history"),
	// View the events of other people who use your app.
	FB_FRIENDS_EVENTS("friends_events"),
	// View the Games activity of other people who use your app
	FB_FRIENDS_GAMES_ACTIVITY("friends_games_activity"),
	// View the groups of other people who use your app.
	FB_FRIENDS_GROUPS("friends_groups"),
	// View the current hometown of other people who use your app.
	FB_FRIENDS_HOMETOWN("friends_hometown"),
	// View the interests of other people who use your app.
	FB_FRIENDS_INTERESTS("friends_interests"),
	// View the Likes other people who use your app have liked.
	FB_FRIENDS_LIKES("friends_likes"),
	// View the current locations of your friends.
	FB_FRIENDS_LOCATION("friends_location"),
	// View notes written by your friends.
	FB_FRIENDS_NOTES("friends_notes"),
	// View the online presence of friends who use your app.
	FB_FRIENDS_ONLINE_PRESENCE("friends_online_presence"),
	// Access the Photos friends have been tagged in.
	FB_FRIENDS_PHOTO_VIDEO_TAGS("friends_photo_video_tags"),
	// Access the Photos other people who use your app have uploaded.
	FB_FRIENDS_PHOTOS("friends_photos"),
	// View any questions by other people who use your app.
	FB_FRIENDS_QUESTIONS("friends_questions"),
	// Access the relationship information of other people who use your app.
	FB_FRIENDS_RELATIONSHIP_DETAILS("friends_relationship_details"),
	// View the relationship info of other people who use your app.
	FB_FRIENDS_RELATIONSHIPS("friends_relationships"),
	// View the religion and political likes, stated by other people who use your app
	FB_FRIENDS_RELIGION_POLITICS("friends_religion_politics"),
	// View the status updates of other people who use your app.
	FB_FRIENDS_STATUS("friends_status"),
	// View subscriber names and descriptions of those subscribed to other people who use your app
	FB_FRIENDS_SUBSCRIPTIONS("friends_subscriptions"),
	// Access videos other people who use your app have uploaded or been tagged in.
	FB_FRIENDS_VIDEOS("friends_videos"),
	// View the web site name other people who use your app have listed in their Web Site profile field
	FB_FRIENDS_WEBSITE("friends_website"),
	// View the work history info of other people who use your app
	FB_FRIENDS_WORK_HISTORY("friends_work_history"),
	FB_MANAGE_FRIENDLISTS("manage_friendlists"),
	FB_MANAGE_NOTIFICATIONS("manage_notifications"),
	FB_MANAGE_PAGES("manage_pages"),
	// Enables your app to perform authorized requests on behalf of the user at any time.
	// By default, most access tokens expire after a short time period to ensure applications only make requests on 
	// behalf of the user when the are actively using the application. This permission makes the access token returned by 
	// our login flow a long-lived token.
	FB_OFFLINE_ACCESS("offline_access"),
	// Post a photo.
	FB_PHOTO_UPLOAD("photo_upload"),
	FB_PUBLISH_ACTIONS("publish_actions"),
	// Post to the user's Facebook timeline.
	FB_PUBLISH_STREAM("publish_stream"),
	// Access your friend lists and any custom lists.
	FB_READ_FRIENDLISTS("read_friendlists"),
	FB_READ_INSIGHTS("read_insights"),
	// Read access to the logged-in user's mailbox.
	FB_READ_MAILBOX("read_mailbox"),
	// Access your Page messages
	FB_READ_PAGE_MAILBOXES("read_page_mailboxes"),
	FB_READ_REQUESTS("read_requests"),
	// Access your live feed.
	FB_READ_STREAM("read_stream"),
	// Publish events you're attending.
	FB_RSVP_EVENT("rsvp_event"),
	FB_SHARE_ITEM("share_item"),
	// Provides the ability to send and receive messages through our stand-alone dialog.
	FB_SMS("sms"),
	// Post a status update
	FB_STATUS_UPDATE("status_update"),
	// View the About Me section of your own profile.
	FB_USER_ABOUT_ME("user_about_me"),
	// View your interests and activities.
	FB_USER_ACTIVITIES("user_activities"),
	// View your birthday.
	FB_USER_BIRTHDAY("user_birthday"),
	// View your checkins.
	FB_USER_CHECKINS("user_checkins"),
	// View the education history section of your own profile
	FB_USER_EDUCATION_HISTORY("user_education_history"),
	// View your scheduled events.
	FB_USER_EVENTS("user_events"),
	FB_USER_GAMES_ACTIVITY("user_games_activity"),
	// View your Facebook Groups
	FB_USER_GROUPS("user_groups"),
	FB_USER_HOMETOWN("user_hometown"),
	// View your interests.
	FB_USER_INTERESTS("user_interests"),
	// View the Likes you've made.
	FB_USER_LIKES("user_likes"),
	// View your current locality.
	FB_USER_LOCATION("user_location"),
	// View notes you've written.
	FB_USER_NOTES("user_notes"),
	FB_USER_ONLINE_PRESENCE("user_online_presence"),
	// Access the Photos you've been tagged in.
	FB_USER_PHOTO_VIDEO_TAGS("user_photo_video_tags"),
	// Access the Photos you've uploaded.
	FB_USER_PHOTOS("user_photos"),
	// View any questions you've asked.
	FB_USER_QUESTIONS("user_questions"),
	FB_USER_RELATIONSHIP_DETAILS("user_relationship_details"),
	// View your relationship info.
	FB_USER_RELATIONSHIPS("user_relationships"),
	// View your stated religious and political affiliations.
	FB_USER_RELIGION_POLITICS("user_religion_politics"),
	// View your most recent status.
	FB_USER_STATUS("user_status"),
	// View a list of apps and websites that people subscribe to
	FB_USER_SUBSCRIPTIONS("user_subscriptions"),
	// Access videos you've uploaded or been tagged in.
	FB_USER_VIDEOS("user_videos"),
	// View the URL of your personal website.
	FB_USER_WEBSITE("user_website"),
	FB_USER_WORK_HISTORY("user_work_history"),
	// Post a video.
	FB_VIDEO_UPLOAD("video_upload"),
	FB_XMPP_LOGIN("xmpp_login");
	
	private final String scope;
	
	private static final String PUBLISH_PERMISSION_PREFIX = "publish";
	private static final String MANAGE_PERMISSION_PREFIX = "manage";
	/**
	 * Scopes that need publish authorization but match neither prefix; the entries must equal the
	 * scope strings exactly, since lookup is by string equality.
	 */
	private static final Set<String> OTHER_PUBLISH_PERMISSIONS = new HashSet<String>() {{
		add("ads_management");
		add("create_event");
		add("rsvp_event");
	}};
	
	private FacebookScope(String scope) {
		this.scope = scope;
	}
	
	/**
	 * Returns the raw permission string so lists of scopes can be passed straight to the Facebook
	 * session as permission names.
	 */
	public String toString() {
		return this.scope;
	}
	
	/**
	 * Keeps input order and duplicates, so [FB_EMAIL, FB_EMAIL] gives ["email", "email"]; a null
	 * list throws when iterated.
	 */
	public static List<String> toListOfString(List<FacebookScope> list) {
		ArrayList<String> res = new ArrayList<String>();
		for(FacebookScope scope : list) {
			res.add(scope.toString());
		}
		return res;
	}
	
	/**
	 * A scope counts as publish when its string starts with "publish" or "manage" or is one of the
	 * extra names, so "publish_actions", "manage_pages" and "rsvp_event" are publish while "email"
	 * is read.
	 */
	private static boolean isPublishPermission(FacebookScope fbScope) {
		boolean res = false;
		
		String scopeStr = fbScope.toString();
		Log.d("FacebookScope", "isPublishPermission : " + scopeStr);
		
		// The null check never fails for an enum constant, because every constant is built with a
		// literal string.
		if	(
				scopeStr != null &&
				(
					scopeStr.startsWith(PUBLISH_PERMISSION_PREFIX)
					||
					scopeStr.startsWith(MANAGE_PERMISSION_PREFIX)
					||
					OTHER_PUBLISH_PERMISSIONS.contains(scopeStr)
				)
			) {
			res = true;
		}
		
		return res;
	}
	
	/**
	 * Keeps the order of the input; the read and publish lists together hold every input element
	 * exactly once.
	 */
	private static List<FacebookScope> getScopesForRead(List<FacebookScope> fbScopes) {
		List<FacebookScope> readScopes = new ArrayList<FacebookScope>();
		for(FacebookScope fbScope : fbScopes) {
			if(!isPublishPermission(fbScope)) {
				readScopes.add(fbScope);
			}
		}
		return readScopes;
	}
	
	private static List<FacebookScope> getScopesForPublish(List<FacebookScope> fbScopes) {
		List<FacebookScope> publishScopes = new ArrayList<FacebookScope>();
		for(FacebookScope fbScope : fbScopes) {
			if(isPublishPermission(fbScope)) {
				publishScopes.add(fbScope);
			}
		}
		return publishScopes;
	}
	
	/**
	 * Splits a requested scope list so read and publish permissions can be asked for separately;
	 * read=true keeps the non-publish scopes. A null list throws in the log call before any
	 * filtering.
	 */
	public static List<FacebookScope> filter(List<FacebookScope> fbScopes, boolean read) {
		Log.d("FacebookScope", "filter : " + fbScopes.toString());
		return read ? getScopesForRead(fbScopes) : getScopesForPublish(fbScopes);
	}
}

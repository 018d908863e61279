package com.dalsavia.games.sdkwrapper.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

	public class NotificationReceiver2 extends BroadcastReceiver {

		/**
		 * onReceive compares these constant names as plain strings against the message type extra.
		 */
		public enum MessageType {
			GENERAL, VR_UPDATE, GENERIC_NOTI,REWARD_RECEIVE,X_PROMO,CUSTOM;
		}
		/**
		 * Fully qualified name of the activity a tap opens; it is loaded with Class.forName, so a
		 * name that does not resolve posts nothing.
		 */
		private String activityClassName;
		private int notificationCount = 0;
		/**
		 * Leaves context null until onReceive sets it, so the public build and cancel methods need
		 * the other constructor or an earlier onReceive.
		 */
		public NotificationReceiver2() {
		}

		private Context context;

		/**
		 * Lets callers post or cancel notifications directly, without a broadcast, through the
		 * public build methods and cancelNotifications.
		 */
		public NotificationReceiver2(Context c) {
			context = c;
		}

		/**
		 * Resources.getIdentifier returns 0 when no resource of that type and name exists, and
		 * getString(0) then throws Resources.NotFoundException.
		 */
		public int getResourceIdByName(String packageName, String className, String name) {
		    Resources res = context.getResources();
		    return res.getIdentifier(name, className, packageName);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces any context given to the constructor with the broadcast's context, which
			// the builders called below then use.
			this.context = context;
			Log.d("onReceive","Notification arrived");
			Bundle extras = intent.getExtras();
			
			SharedPreferences prefs = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE);
			activityClassName =  prefs.getString("activityClassName", "");
			// An empty class name means no activity has been registered, and the broadcast is
			// ignored.
			if(!activityClassName.equals(""))
			{
				// A missing or unknown type, GENERAL and REWARD_RECEIVE fall through with no
				// notification.
				if (NotificationReceiver2.MessageType.VR_UPDATE.name()
						.equals(extras.getString(context
								.getResources()
								.getString(
										getResourceIdByName(
												context.getPackageName(),
												"string", "message_type"))))) {
					versionUpdate(extras);
				} else if (NotificationReceiver2.MessageType.GENERIC_NOTI.name()
						.equals(extras.getString(context
								.getResources()
								.getString(
										getResourceIdByName(
												context.getPackageName(),
												"string", "message_type"))))) {
					genericNotification(extras);
				}else if (NotificationReceiver2.MessageType.X_PROMO.name()
						.equals(extras.getString(context
								.getResources()
								.getString(
										getResourceIdByName(
												context.getPackageName(),
												"string", "message_type"))))) {
					makeXPromoNotification(extras);
				} else if (NotificationReceiver2.MessageType.CUSTOM.name()
						.equals(extras.getString(context
								.getResources()
								.getString(
										getResourceIdByName(
												context.getPackageName(),
												"string", "message_type"))))) {
					makeCustomNotification(extras);
				}
			}
		}

		private void makeCustomNotification(Bundle bundle) {
			try {
				
				// An unknown class name throws ClassNotFoundException, caught below, so nothing is
				// saved or posted.
				Intent notiIntent = new Intent(context, Class.forName(activityClassName));
				CharSequence msg = bundle.getString(context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","generic_msg")));

				// With request code 0 and FLAG_CANCEL_CURRENT, any earlier matching PendingIntent
				// is cancelled before this one is created.
				PendingIntent contentIntent = PendingIntent.getActivity(context,0, notiIntent,
						PendingIntent.FLAG_CANCEL_CURRENT
								| PendingIntent.FLAG_UPDATE_CURRENT);
				SharedPreferences prefs = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE);
		        // Custom messages build up in the "notification" preference, joined by ';':
		        // storing "a" and then "b" leaves "a;b", and an empty stored value gets no leading
		        // separator.
		        String prevNotificationText =  prefs.getString("notification", "");
		        if(!prevNotificationText.equals(""))
		        	prevNotificationText += ";";
		        String custom_msg = bundle.getString("custom_message"); 
		        Log.d("Notification","Custom_Message: "+custom_msg);
		        SharedPreferences.Editor editor = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE).edit();
		        prevNotificationText += custom_msg;
		        editor.putString("notification",prevNotificationText);
				// commit writes synchronously, so the text is saved before the notification is
				// built.
				editor.commit();
				
				NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
				
				CharSequence title;
				// A missing title makes title.equals throw, and the catch then uses app_name, the
				// same fallback as an empty title.
				try{
					title = bundle.getString("title");
					if(title.equals(""))
			    		  title =  context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","app_name"));
				}
				catch(Exception e){
					title =  context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","app_name"));
					e.printStackTrace();
				}
				
				// Auto-cancel removes the notification when tapped, and only-alert-once keeps a
				// repost to the same id from alerting again while it is still shown.
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(getResourceIdByName(context.getPackageName(),"drawable","notification_icon_128"))
				.setContentTitle(title)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg);
				mBuilder.setTicker(msg);
				mBuilder.setOnlyAlertOnce(true);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(contentIntent);
				notificationManager.notify(notificationCount, mBuilder.build());
				
				
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		public void cancelNotifications() {
			Log.d("Notification","Cancelling notification");
			 NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		        notificationManager.cancel(0);
		        
		}
		
		private void makeXPromoNotification(Bundle bundle) {

			Uri uri = Uri
					.parse("market://details?id="
							+ bundle.getString(context
									.getResources()
									.getString(
											getResourceIdByName(
													context.getPackageName(),
													"string",
													"cross_promo_package"))));
			Intent notiIntent = new Intent(android.content.Intent.ACTION_VIEW,
					uri);

			CharSequence msg = bundle
					.getString(context
							.getResources()
							.getString(
									getResourceIdByName(
											context.getPackageName(), "string",
											"generic_msg")));
			// Tapping fires ACTION_VIEW on the market URI instead of opening the registered
			// activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			CharSequence title;
			try {
				title = bundle.getString("title");
				if (title.equals(""))
					title = context.getResources().getString(
							getResourceIdByName(context.getPackageName(),
									"string", "app_name"));
			} catch (Exception e) {
				title = context.getResources().getString(
						getResourceIdByName(context.getPackageName(),
								"string", "app_name"));
				e.printStackTrace();
			}

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(
							getResourceIdByName(context.getPackageName(),
									"drawable", "notification_icon_128"))
					.setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);
			mBuilder.setTicker(msg);
			mBuilder.setOnlyAlertOnce(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			notificationManager.notify(notificationCount, mBuilder.build());
			
		}

		/**
		 * Uses the older Notification fields instead of NotificationCompat; the title is always
		 * app_name and msg is the only content.
		 */
		public void buildXPromoNotification(CharSequence msg,String packageName) {
			Uri uri = Uri.parse("market://details?id="+packageName);
			Intent notiIntent = new Intent(android.content.Intent.ACTION_VIEW,uri);
			
			PendingIntent contentIntent = PendingIntent.getActivity(context,0, notiIntent,
					PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(
					getResourceIdByName(context.getPackageName(),"drawable","notification_icon_128"),
					context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","app_name")), System.currentTimeMillis());
			// Default lights; sound is set on its own below.
			notification.defaults = Notification.DEFAULT_LIGHTS;
			// Assigning flags sets auto-cancel alone, so tapping removes the notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = msg;
			notification.setLatestEventInfo(context, context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","app_name")),
					msg, contentIntent);
			Uri notificationSound = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// Sound is set separately from defaults, using the default notification ringtone.
			notification.sound = notificationSound;
			notificationManager.notify(notificationCount, notification);
			Log.v("Notification", "Notification message: " + msg);
		}
		
		private void genericNotification(Bundle bundle) {
			// The broad catch covers a failed class lookup, a missing resource and any other
			// error, so a bad broadcast posts nothing.
			try{
				SharedPreferences prefs = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE);
				activityClassName =  prefs.getString("activityClassName", "");
				Intent notiIntent = new Intent(context, Class.forName(activityClassName));

				CharSequence msg = bundle
						.getString(context
								.getResources()
								.getString(
										getResourceIdByName(
												context.getPackageName(),
												"string", "generic_msg")));
				
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
						notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
								| PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				CharSequence title;
				try {
					title = bundle.getString("title");
					if (title.equals(""))
						title = context.getResources().getString(
								getResourceIdByName(context.getPackageName(),
										"string", "app_name"));
				} catch (Exception e) {
					title = context.getResources().getString(
							getResourceIdByName(context.getPackageName(),
									"string", "app_name"));
					e.printStackTrace();
				}

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						context)
						.setSmallIcon(
								getResourceIdByName(context.getPackageName(),
										"drawable", "notification_icon_128"))
						.setContentTitle(title)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg);
				mBuilder.setTicker(msg);
				mBuilder.setOnlyAlertOnce(true);
				mBuilder.setAutoCancel(true);
				mBuilder.setContentIntent(contentIntent);
				notificationManager.notify(notificationCount, mBuilder.build());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Public entry for posting a message directly: the title is always app_name and a tap
		 * opens the registered activity.
		 */
		public void buildGenericNotification(CharSequence msg) {
			 try {
				 SharedPreferences prefs = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE);
					activityClassName =  prefs.getString("activityClassName", "");
					// The class name is re-read from preferences because this method can run
					// without onReceive having set the field.
					Intent notiIntent = new Intent(context, Class.forName(activityClassName));
					
						PendingIntent contentIntent = PendingIntent.getActivity(context,0, notiIntent,
								PendingIntent.FLAG_CANCEL_CURRENT
										| PendingIntent.FLAG_UPDATE_CURRENT);
						
						
						NotificationManager notificationManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						
						CharSequence title;
						try{
							title =  context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","app_name"));
						}
						catch(Exception e){
							title =  context.getResources().getString(getResourceIdByName(context.getPackageName(),"string","app_name"));
							e.printStackTrace();
						}
						
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(getResourceIdByName(context.getPackageName(),"drawable","notification_icon_128"))
						.setContentTitle(title)
						.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
						.setContentText(msg);
						mBuilder.setTicker(msg);
						mBuilder.setOnlyAlertOnce(true);
						mBuilder.setAutoCancel(true);
						mBuilder.setContentIntent(contentIntent);
						notificationManager.notify(notificationCount, mBuilder.build());
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
		}
		
		private void versionUpdate(Bundle bundle) {
			try {
				// The version extra must hold a decimal integer; a missing or non-numeric value
				// posts nothing.
				int versionCode = Integer
						.parseInt(bundle
								.getString(context
										.getResources()
										.getString(
												getResourceIdByName(
														context.getPackageName(),
														"string",
														"version_update"))));

				// check with version code of the App

				if (versionCode > context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode) {
					// Reached only when the pushed version code is strictly greater than the
					// installed one: pushed 42 against installed 41 posts, while 41 or lower posts
					// nothing.
					makeUpdateNotification(bundle);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}
		
		/**
		 * Links to this app's own store page, with a referrer query that tags the click as a
		 * push-driven update.
		 */
		public void makeUpdateNotification(Bundle bundle) {
			Uri uri = Uri
					.parse("market://details?id="
							+ context.getApplicationContext().getPackageName()+"&referrer=utm_source%3Dmsgpush%26utm_medium%3Dupdate");
			Intent notiIntent = new Intent(android.content.Intent.ACTION_VIEW,
					uri);

			CharSequence msg;
			CharSequence title;

			try {
				msg = bundle
						.getString(context
								.getResources()
								.getString(
										getResourceIdByName(
												context.getPackageName(),
												"string", "generic_msg")));
				title = bundle.getString("title");

				// A missing or empty message or title falls back to the app's own text.
				if (msg == null || msg.equals(""))
					msg = "A new version of "
							+ context.getResources().getString(
									getResourceIdByName(context
											.getPackageName(), "string",
											"app_name"))
							+ " is available. Click here to update";
				if (title == null || title.equals(""))
					title = context.getResources().getString(getResourceIdByName(
							context.getPackageName(), "string", "app_name"));

			} catch (Resources.NotFoundException e) {
				// When the generic_msg resource is missing, the bundle is not read and the same
				// default message and title are used.
				msg = "A new version of "
						+ context.getResources().getString(
								getResourceIdByName(
										context.getPackageName(), "string",
										"app_name"))
						+ " is available. Click here to update";
				title = context.getResources().getString(
						getResourceIdByName(context.getPackageName(),
								"string", "app_name"));
				e.printStackTrace();
			}
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
							| PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context)
					.setSmallIcon(
							getResourceIdByName(context.getPackageName(),
									"drawable", "notification_icon_128"))
					.setContentTitle(title)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg);
			mBuilder.setTicker(msg);
			mBuilder.setOnlyAlertOnce(true);
			mBuilder.setAutoCancel(true);
			mBuilder.setContentIntent(contentIntent);
			// Same id as every other builder, so an update notice replaces any promo or generic
			// notification still showing.
			notificationManager.notify(notificationCount, mBuilder.build());

			Log.v("Notification", "Notification message: " + msg);
		}
		
	}

/*
 * Stand-in for the support library's android.support.v4.app.NotificationCompat. support-v4 r7 has no
 * Builder.setStyle, no Builder.build() and no BigTextStyle; this class comes before r7 on the class path
 * and replaces r7's class of that name, so it carries every member the SDK calls. It builds real platform
 * notifications with android.app.Notification.Builder (BigTextStyle -> Notification.BigTextStyle).
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {

	public static class Builder {
		private final Notification.Builder mBuilder;

		@SuppressWarnings("deprecation")
		public Builder(Context context) {
			// Notification.Builder needs API 11, and build() and setStyle need API 16; the support
			// library also builds on older platforms.
			mBuilder = new Notification.Builder(context);
		}

		public Builder setSmallIcon(int icon) {
			mBuilder.setSmallIcon(icon);
			return this;
		}

		public Builder setContentTitle(CharSequence title) {
			mBuilder.setContentTitle(title);
			return this;
		}

		public Builder setContentText(CharSequence text) {
			mBuilder.setContentText(text);
			return this;
		}

		public Builder setTicker(CharSequence tickerText) {
			mBuilder.setTicker(tickerText);
			return this;
		}

		public Builder setOnlyAlertOnce(boolean onlyAlertOnce) {
			mBuilder.setOnlyAlertOnce(onlyAlertOnce);
			return this;
		}

		public Builder setAutoCancel(boolean autoCancel) {
			mBuilder.setAutoCancel(autoCancel);
			return this;
		}

		public Builder setContentIntent(PendingIntent intent) {
			mBuilder.setContentIntent(intent);
			return this;
		}

		public Builder setStyle(BigTextStyle style) {
			mBuilder.setStyle(style.mStyle);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}

	public static class BigTextStyle {
		final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

		public BigTextStyle bigText(CharSequence cs) {
			mStyle.bigText(cs);
			return this;
		}
	}
}

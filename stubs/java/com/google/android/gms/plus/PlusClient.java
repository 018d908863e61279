/*
 * Stand-in for Google Play services' old com.google.android.gms.plus.PlusClient. It serves what a run
 * set in StandInPlus: connect() reports onConnected when a person is signed in, else
 * onConnectionFailed; loadPeople gives the people visible to them; writeMoment keeps the moment.
 * Like the real client, connect() and loadPeople answer later, on the main thread. The sign-in
 * grants whatever scopes and actions are asked for.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.moments.Moment;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

public class PlusClient {

	public interface OnPeopleLoadedListener {
		void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);
	}

	private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connected = false;

	private PlusClient(GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		this.connectionCallbacks = connectionCallbacks;
		this.connectionFailedListener = connectionFailedListener;
	}

	public void connect() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (StandInPlus.person == null) {
					connectionFailedListener.onConnectionFailed(new ConnectionResult(false));
				} else {
					connected = true;
					connectionCallbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Forgets the account chosen, so the next connect fails until a run signs a person in again. */
	public void clearDefaultAccount() {
		StandInPlus.signIn(null, null);
	}

	/**
	 * Answers even before connect(), unlike the real client, which throws IllegalStateException
	 * until connected.
	 */
	public Person getCurrentPerson() {
		return StandInPlus.person;
	}

	public String getAccountName() {
		return StandInPlus.accountName;
	}

	/** Every collection asked for gives all the people a run set up, in one page. */
	public void loadPeople(final OnPeopleLoadedListener listener, String... collection) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPeopleLoaded(new ConnectionResult(true), new PersonBuffer(StandInPlus.people), null);
			}
		});
	}

	/**
	 * Keeps the moment even when not connected, where the real client throws
	 * IllegalStateException.
	 */
	public void writeMoment(Moment moment) {
		StandInPlus.moments.add(moment);
	}

	public static class Builder {
		private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
				GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
			this.connectionCallbacks = connectionCallbacks;
			this.connectionFailedListener = connectionFailedListener;
		}

		public Builder setScopes(String... scopes) {
			return this;
		}

		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(connectionCallbacks, connectionFailedListener);
		}
	}
}

/*
 * Stand-in for the Google account and Google+ data behind Play services' PlusClient. For runs:
 * signIn (the person signed in on the device and their account name; null signs no one in, so
 * connecting fails), addPerson (a person visible to them), getMoments (the moments written), clear.
 * Nothing is fetched.
 */
package com.google.android.gms.plus;

import com.google.android.gms.plus.model.moments.Moment;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

public class StandInPlus {

	static Person person;
	static String accountName;
	static final List<Person> people = new ArrayList<Person>();
	static final List<Moment> moments = new ArrayList<Moment>();

	public static void signIn(Person signedIn, String account) {
		person = signedIn;
		accountName = account;
	}

	public static void addPerson(Person visible) {
		people.add(visible);
	}

	public static List<Moment> getMoments() {
		return new ArrayList<Moment>(moments);
	}

	public static void clear() {
		signIn(null, null);
		people.clear();
		moments.clear();
	}
}

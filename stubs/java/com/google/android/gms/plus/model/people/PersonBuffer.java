/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.PersonBuffer: the people
 * a load gave, until it is closed.
 */
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PersonBuffer implements Iterable<Person> {

	private final List<Person> people;

	public PersonBuffer(List<Person> people) {
		this.people = new ArrayList<Person>(people);
	}

	@Override
	public Iterator<Person> iterator() {
		return people.iterator();
	}

	public void close() {
		people.clear();
	}
}

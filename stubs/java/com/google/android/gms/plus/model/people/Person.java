/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.people.Person: a Google+
 * profile, made by runs for StandInPlus.
 */
package com.google.android.gms.plus.model.people;

/**
 * A class with a public constructor for runs, where Play services' Person is an interface read
 * from a Google+ profile; only id, name, nickname, birthday, gender and image are kept.
 */
public class Person {

	public static class Name {
		private final String givenName;
		private final String middleName;
		private final String familyName;

		Name(String givenName, String middleName, String familyName) {
			this.givenName = givenName;
			this.middleName = middleName;
			this.familyName = familyName;
		}

		public String getGivenName() {
			return givenName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public String getFamilyName() {
			return familyName;
		}
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}

	private final String id;
	private final Name name;
	private final String nickname;
	private final String birthday;
	private final Integer gender;
	private final Image image;

	/** gender is 0 male, 1 female, 2 other, or null when not given; no imageUrl means no image. */
	public Person(String id, String givenName, String middleName, String familyName, String nickname, String birthday, Integer gender,
			String imageUrl) {
		this.id = id;
		this.name = new Name(givenName, middleName, familyName);
		this.nickname = nickname;
		this.birthday = birthday;
		this.gender = gender;
		this.image = imageUrl == null ? null : new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public Name getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public boolean hasGender() {
		return gender != null;
	}

	public int getGender() {
		return gender;
	}

	public Image getImage() {
		return image;
	}
}

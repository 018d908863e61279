/*
 * Stand-in for Google Play services' com.google.android.gms.plus.model.moments.ItemScope: the target
 * of a moment. The getters are for runs reading back the moments written.
 */
package com.google.android.gms.plus.model.moments;

/**
 * Keeps only id, name, description, image and type, while Play services' ItemScope.Builder also
 * sets other fields, such as the target's URL.
 */
public class ItemScope {

	private final String id;
	private final String name;
	private final String description;
	private final String image;
	private final String type;

	private ItemScope(Builder builder) {
		this.id = builder.id;
		this.name = builder.name;
		this.description = builder.description;
		this.image = builder.image;
		this.type = builder.type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getType() {
		return type;
	}

	public static class Builder {
		private String id;
		private String name;
		private String description;
		private String image;
		private String type;

		public Builder setId(String id) {
			this.id = id;
			return this;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setImage(String image) {
			this.image = image;
			return this;
		}

		public Builder setType(String type) {
			this.type = type;
			return this;
		}

		public ItemScope build() {
			return new ItemScope(this);
		}
	}
}

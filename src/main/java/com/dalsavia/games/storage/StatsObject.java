/*
 * Holds one stats event as twelve string fields: a date and eleven levels running from domain down
 * to form. Domain, kingdom and date are fixed by the constructor. The other nine levels start null
 * and are filled by setters that can be chained, so new StatsObject(d, k,
 * date).setPhylum(p).setGenus(g) leaves the other seven levels null.
 */
package com.dalsavia.games.storage;

/**
 * One stats event, saved by {@link StatsStorage} and uploaded by {@link SyncService}. The other
 * fields than domain, kingdom and date are set through setters that return this object.
 */
public class StatsObject {

	/**
	 * A level stays null until its setter is called. Domain, kingdom and date have no setters, so
	 * they cannot change after construction.
	 */
	private String domain = null, kingdom = null, phylum = null, classification = null, order = null, family = null,
			tribe = null, genus = null, species = null, variety = null, form = null, date = null;

	public StatsObject(String domain, String kingdom, String date) {
		this.domain = domain;
		this.kingdom = kingdom;
		this.date = date;
	}

	public String getDomain() {
		return domain;
	}

	public String getKingdom() {
		return kingdom;
	}

	public String getPhylum() {
		return phylum;
	}

	/**
	 * The setters do not check their input, so passing null clears a level that was set before.
	 */
	public StatsObject setPhylum(String phylum) {
		this.phylum = phylum;
		return this;
	}

	public String getClassification() {
		return classification;
	}

	public StatsObject setClassification(String classification) {
		this.classification = classification;
		return this;
	}

	public String getOrder() {
		return order;
	}

	public StatsObject setOrder(String order) {
		this.order = order;
		return this;
	}

	public String getFamily() {
		return family;
	}

	public StatsObject setFamily(String family) {
		this.family = family;
		return this;
	}

	public String getTribe() {
		return tribe;
	}

	public StatsObject setTribe(String tribe) {
		this.tribe = tribe;
		return this;
	}

	public String getGenus() {
		return genus;
	}

	public StatsObject setGenus(String genus) {
		this.genus = genus;
		return this;
	}

	public String getSpecies() {
		return species;
	}

	public StatsObject setSpecies(String species) {
		this.species = species;
		return this;
	}

	public String getVariety() {
		return variety;
	}

	public StatsObject setVariety(String variety) {
		this.variety = variety;
		return this;
	}

	public String getForm() {
		return form;
	}

	public StatsObject setForm(String form) {
		this.form = form;
		return this;
	}

	public String getDate() {
		return date;
	}
}

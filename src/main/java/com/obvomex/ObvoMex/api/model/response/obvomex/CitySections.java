/*
 * A city, retailer type or list header with an id, a name and coordinates kept as strings; entries
 * sort by name.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;

public class CitySections implements Comparable<CitySections> {

	@Expose
	private int id;
	@Expose
	private String name;
	@Expose
	private String latitude;
	@Expose
	private String longitude;

	private boolean isHeader;

	public CitySections() {
	}

	public CitySections(String name, boolean isHeader) {
		this.name = name;
		this.isHeader = isHeader;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public boolean isHeader() {
		return isHeader;
	}

	@Override
	public int compareTo(CitySections another) {
		// Ignores case, so "apple" sorts before "Banana" even though a plain compareTo would put
		// "B" first.
		return name.compareToIgnoreCase(another.getName());
	}
}

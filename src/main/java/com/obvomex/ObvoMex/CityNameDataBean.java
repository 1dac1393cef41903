/*
 * A city-list row that pairs a name with a flag marking section-header rows. Sorting compares
 * names case-insensitively and ignores the header flag, so "austin" sorts before "Boston".
 */
package com.obvomex.ObvoMex;

public class CityNameDataBean implements Comparable<CityNameDataBean>{
	private String cityname;
	private boolean isHeader;
	
	public CityNameDataBean(String cityname,boolean isHeader) {
		this.cityname = cityname;
		this.isHeader = isHeader;
	}
	
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setIsHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	@Override
	public int compareTo(CityNameDataBean another) {
		// Both names must be non-null, or this throws a NullPointerException.
		return cityname.compareToIgnoreCase(another.getCityname());
	}
}

/*
 * Holds the paging cursor of a list response, as a next value and a pid, and can be passed between
 * Android components as a Parcelable. The page number is derived from pid on demand. Equality and
 * hashing use only next and pid.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Parcel;
import android.os.Parcelable;

public class PageInfo implements Parcelable {

	/**
	 * Shared empty cursor that Response.setPageInfo substitutes for null, so getPageInfo never
	 * returns null.
	 */
	public static final PageInfo NULL = new PageInfo("", "");
	public static final Parcelable.Creator<PageInfo> CREATOR = new Parcelable.Creator<PageInfo>() {
		@Override
		public PageInfo createFromParcel(Parcel source) {
			return new PageInfo(source);
		}

		@Override
		public PageInfo[] newArray(int size) {
			return new PageInfo[size];
		}
	};
	/**
	 * Only cached as a side effect of getPageNumber; it is neither parcelled nor compared in
	 * equals.
	 */
	private int pageNumber;

	public final String pid;

	public final String next;

	/**
	 * The arguments come in the order next, then pid, which is the reverse of how the fields are
	 * parcelled.
	 */
	public PageInfo(String next, String pid) {
		this.next = next;
		this.pid = pid;
	}

	/**
	 * For example, pid "abc-3" splits into ["abc","3"] and yields 3, while "abc" yields -1. A
	 * second part that is not numeric, as in "abc-x", throws NumberFormatException.
	 */
	public int getPageNumber() {
		if (pid == null) {
			return -1;
		}
		// The page number is the second dash-separated part of pid
		final String[] splits = pid.split("-");
		if (splits.length > 1) {
			pageNumber = Integer.parseInt(splits[1]);
			return pageNumber;
		}
		return -1;
	}

	private String printSplits(String[] splits) {
		final StringBuilder sb = new StringBuilder();

		for (int i = 0; i < splits.length; i++) {
			sb.append("\n").append(i).append(": ").append(splits[i]);
		}
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		PageInfo pageInfo = (PageInfo) o;

		if (next != null ? !next.equals(pageInfo.next) : pageInfo.next != null) {
			return false;
		}
		if (pid != null ? !pid.equals(pageInfo.pid) : pageInfo.pid != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = next != null ? next.hashCode() : 0;
		result = 31 * result + (pid != null ? pid.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order pid then next must match the read order in the Parcel constructor, or
		// the two values are swapped.
		dest.writeString(this.pid);
		dest.writeString(this.next);
	}

	private PageInfo(Parcel in) {
		this.pid = in.readString();
		this.next = in.readString();
	}
}

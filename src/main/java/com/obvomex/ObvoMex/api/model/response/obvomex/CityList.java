/*
 * Response listing city sections, parsed from JSON through the Gson helper in PARSER.
 * list_sections and retailer_types are both lists of CitySections. retailer_type_filter is a flag
 * sent with them. Setters let callers replace either list after parsing, for example to show a
 * filtered subset.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Response;

import java.util.ArrayList;

import org.json.JSONObject;

public class CityList extends Response {

	/**
	 * Stays null when the key is missing from the response, because no default list is assigned
	 * here.
	 */
	@Expose
	private ArrayList<CitySections> list_sections;
	@Expose
	private boolean retailer_type_filter;
	/**
	 * Uses the same CitySections type as list_sections, so retailer types are shown as sections
	 * too.
	 */
	@Expose
	private ArrayList<CitySections> retailer_types;

	public ArrayList<CitySections> getList_sections() {
		return list_sections;
	}

	public void setList_sections(ArrayList<CitySections> list_sections) {
		this.list_sections = list_sections;
	}

	public boolean isRetailer_type_filter() {
		return retailer_type_filter;
	}

	public void setRetailer_type_filter(boolean retailer_type_filter) {
		this.retailer_type_filter = retailer_type_filter;
	}

	public ArrayList<CitySections> getRetailer_types() {
		return retailer_types;
	}

	public void setRetailer_types(ArrayList<CitySections> retailer_types) {
		this.retailer_types = retailer_types;
	}

	public static final APIParsingModule<CityList> PARSER = new APIParsingModule<CityList>() {
		@Override
		public CityList parse(final RequestType requestType, final JSONObject response,
				final RestError restError) {
			return parseGson(response, restError, CityList.class);
		}
	};

}

/*
 * Feeds a location text field with Places API predictions for the typed text. The Filter's
 * performFiltering runs getAutocomplete on a worker thread, where the blocking await is allowed,
 * and publishResults swaps resultList on the UI thread. getCount, getItem and getView read only
 * resultList, never ArrayAdapter's own list. The Google API client must be connected by its owner,
 * otherwise every query returns no predictions.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLngBounds;
import com.obvomex.ObvoMex.utils.logs.L;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The place predictions of the Places API for the text typed in a location field (within the bounds).
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocompleteAdapter: %s";

    private final GoogleApiClient googleApiClient;
    private final LatLngBounds bounds;
    /**
     * The list is replaced, never changed in place; it starts empty, so the count is 0 until the
     * first results arrive.
     */
    private List<AutocompletePrediction> resultList = new ArrayList<>();

    public PlaceAutocompleteAdapter(Context context, int resource, GoogleApiClient googleApiClient, LatLngBounds bounds) {
        // The row layout given as resource must contain a TextView with id text1, which getView
        // fills.
        super(context, resource, android.R.id.text1);
        this.googleApiClient = googleApiClient;
        this.bounds = bounds;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the row and sets its default text, which is then overwritten
        // with the prediction's description.
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).getDescription());
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null constraint, as when the field is cleared, gives a count of 0, and
                // publishResults then empties the list.
                if (constraint != null) {
                    List<AutocompletePrediction> predictions = getAutocomplete(constraint);
                    results.values = predictions;
                    results.count = predictions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // With no predictions the list is emptied and invalidated, so the dropdown drops
                // rows left over from an earlier query.
                if (results != null && results.count > 0) {
                    resultList = (List<AutocompletePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    resultList = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is the text put into the field when the user picks a row.
                if (resultValue instanceof AutocompletePrediction) {
                    return ((AutocompletePrediction) resultValue).getDescription();
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    private List<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (!googleApiClient.isConnected()) {
            L.w(TAG, "the Google API client is not connected");
            return predictions;
        }
        // No filter is passed. The call waits up to 60 seconds, and a timeout shows up as a status
        // that is not a success.
        AutocompletePredictionBuffer buffer = Places.GeoDataApi
                .getAutocompletePredictions(googleApiClient, constraint.toString(), bounds, null)
                .await(60, TimeUnit.SECONDS);
        if (!buffer.getStatus().isSuccess()) {
            L.w(TAG, "place predictions failed: " + buffer.getStatus());
        } else {
            for (AutocompletePrediction prediction : buffer) {
                // freeze makes copies that stay valid after the buffer is released.
                predictions.add(prediction.freeze());
            }
        }
        // The buffer is released on both the success and the failure path.
        buffer.release();
        return predictions;
    }
}

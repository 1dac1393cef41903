/*
 * Reads the city, kind-of-place and place ids from the launching intent and fetches the city list
 * from RestContext on a worker thread. It then fills a title and a details text on the UI thread.
 * The title is the matching city's name. The details hold the matching retailer type's name and,
 * when a place detail was asked for, a line naming the place id.
 */
package com.obvomex.ObvoMex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.CityList;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.logs.L;

import java.util.List;

/**
 * Shows a city of the client (its list section "cityId"), the kind of place chosen in it ("filterId")
 * and, for "isPoiDetail", the place "poiId", from the client API's list of sections. The other extras
 * (oathId, oathSecret, clientId, hostName, appId) name the client and its API, which the app's own
 * client already uses.
 */
public class ObvoMexActivity extends BaseActivity {

    private static final String TAG = "ObvoMexActivity: %s";

    private TextView mTitleView;
    private TextView mDetailsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obvo_mex);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        mTitleView = (TextView) findViewById(R.id.obvomex_activity_title);
        mDetailsView = (TextView) findViewById(R.id.obvomex_activity_details);

        // A missing extra reads as 0, and find treats id 0 as no match, so the title then falls
        // back to the id text.
        final int cityId = getIntent().getIntExtra("cityId", 0);
        final int filterId = getIntent().getIntExtra("filterId", 0);
        final boolean isPoiDetail = getIntent().getBooleanExtra("isPoiDetail", false);
        final int poiId = getIntent().getIntExtra("poiId", 0);
        L.d(TAG, "city " + cityId + " filter " + filterId + " poi " + (isPoiDetail ? poiId : "-"));

        // Shown before the request starts and hidden again before either the error or the result
        // is shown.
        getLoaderView().setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response response = RestContext.requestGetCities();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request can outlast the screen; once the activity is finishing, its
                        // views are left alone.
                        if (isFinishing()) {
                            return;
                        }
                        getLoaderView().setVisibility(View.GONE);
                        // Anything but a successful CityList goes to showResponseError, including
                        // a null response.
                        if (response == null || !response.isSuccess() || !(response instanceof CityList)) {
                            showResponseError(response);
                            return;
                        }
                        show((CityList) response, cityId, filterId, isPoiDetail, poiId);
                    }
                });
            }
        }).start();
    }

    private void show(CityList cities, int cityId, int filterId, boolean isPoiDetail, int poiId) {
        CitySections city = find(cities.getList_sections(), cityId);
        if (city == null) {
            // With no match, the title is the formatted string with the raw id, and the action bar
            // title is left as it was.
            mTitleView.setText(getString(R.string.obvomex_activity_city, cityId));
        } else {
            mTitleView.setText(city.getName());
            ActionBarUtils.setTitle(this, city.getName());
        }

        StringBuilder details = new StringBuilder();
        CitySections filter = find(cities.getRetailer_types(), filterId);
        if (filter != null) {
            details.append(filter.getName());
        }
        // Example: filter "Cafes" found and poiId 7 gives "Cafes", a newline, then the place
        // string formatted with 7. With no filter, only the place line is shown, with no leading
        // newline.
        if (isPoiDetail) {
            if (details.length() > 0) {
                details.append('\n');
            }
            details.append(getString(R.string.obvomex_activity_poi, poiId));
        }
        mDetailsView.setText(details);
        // Hidden when neither a filter name nor a place line was added.
        mDetailsView.setVisibility(details.length() > 0 ? View.VISIBLE : View.GONE);
    }

    private static CitySections find(List<CitySections> sections, int id) {
        // Returns the first section with that id and skips null entries in the list.
        if (sections != null && id != 0) {
            for (CitySections section : sections) {
                if (section != null && section.getId() == id) {
                    return section;
                }
            }
        }
        return null;
    }
}

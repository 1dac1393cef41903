// Stand-in for Google Play services (host app absent here): one place prediction (none is ever answered here).
package com.google.android.gms.location.places;

public interface AutocompletePrediction {

    String getPlaceId();

    CharSequence getDescription();

    AutocompletePrediction freeze();
}

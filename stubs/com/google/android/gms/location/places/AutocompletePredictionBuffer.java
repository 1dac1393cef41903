// Stand-in for Google Play services (host app absent here): the predictions answered to a place query; here always none.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Iterator;

public final class AutocompletePredictionBuffer implements Iterable<AutocompletePrediction> {

    public Status getStatus() {
        return Status.SUCCESS;
    }

    public int getCount() {
        return 0;
    }

    @Override
    public Iterator<AutocompletePrediction> iterator() {
        return Collections.<AutocompletePrediction>emptyList().iterator();
    }

    public void release() {
    }
}

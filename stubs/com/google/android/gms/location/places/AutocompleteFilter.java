// Stand-in for Google Play services (host app absent here): a filter of place predictions (none is applied: the answers are empty).
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
}

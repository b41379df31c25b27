// Stand-in for Google Play Services' marker icon handle: an opaque token, as nothing is drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}

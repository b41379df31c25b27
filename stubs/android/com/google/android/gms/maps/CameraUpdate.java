// Stand-in for Google Play Services' camera move: an opaque token, as the map draws nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {

    CameraUpdate() {
    }
}

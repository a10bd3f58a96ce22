/* Stand-in for Google Maps (not served by any registry here): only the members that mapit calls. It keeps markers and listeners and renders nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}

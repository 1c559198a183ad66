// Stand-in for Google Play services maps' SupportMapFragment (play-services-maps needs Google Play
// services, absent here): a plain fragment, usable from layout XML, whose map keeps its markers,
// camera and map type and draws nothing.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Calls back on the main thread with this fragment's one map. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // Any thread may call this here, while the library throws IllegalStateException when it is
        // called off the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}

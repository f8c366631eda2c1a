// Stand-in for Google Play services maps (com.google.android.gms.maps.SupportMapFragment): a support-library fragment holding a map view.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		map = new GoogleMap(getActivity());
		return map.view;
	}

	/** Null until the fragment's view has been created. */
	public GoogleMap getMap() {
		return map;
	}
}

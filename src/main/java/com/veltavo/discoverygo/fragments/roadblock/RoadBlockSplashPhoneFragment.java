/*
 * Inflates the roadblock splash and wires its two buttons to the host activity, which must
 * implement RoadBlockCallbacks.RoadBlockNavigator. Continue calls finishRoadBlock and skip calls
 * skipRoadBlock. The tablet subclass reuses this view code unchanged.
 */
package com.veltavo.discoverygo.fragments.roadblock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veltavo.discoverygo.interfaces.callbacks.RoadBlockCallbacks;
import com.veltavo.dsfgo.R;

/**
 * The roadblock splash on a phone: its buttons continue to the roadblock's page or skip it.
 */
public class RoadBlockSplashPhoneFragment extends Fragment {

    public static RoadBlockSplashPhoneFragment newInstance() {
        return new RoadBlockSplashPhoneFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roadblock_splash, container, false);
        // The cast runs once per view creation. A host that is not a navigator fails here with a
        // ClassCastException, before any button can be pressed.
        final RoadBlockCallbacks.RoadBlockNavigator navigator = (RoadBlockCallbacks.RoadBlockNavigator) getActivity();
        view.findViewById(R.id.btn_roadblock_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.finishRoadBlock();
            }
        });
        view.findViewById(R.id.btn_roadblock_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.skipRoadBlock();
            }
        });
        return view;
    }
}

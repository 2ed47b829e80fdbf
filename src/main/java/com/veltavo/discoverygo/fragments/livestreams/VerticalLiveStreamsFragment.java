/*
 * Vertical live-stream list that needs no arguments and only supplies its orientation and layout
 * to the base class.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;
import com.veltavo.dsfgo.R;

/**
 * A fragment that displays the base vertical livestream.
 */
public class VerticalLiveStreamsFragment extends BaseLiveStreamsFragment
{
    public static VerticalLiveStreamsFragment newInstance()
    {
        return new VerticalLiveStreamsFragment();
    }

    @Override
    public final LiveStreamsAdapter.Orientation getOrientation()
    {
        return LiveStreamsAdapter.Orientation.VERTICAL;
    }

    @Override
    public final int getLayoutResId()
    {
        // Must contain the rv_livestreams RecyclerView that the base class looks up.
        return R.layout.fragment_vertical_livestream;
    }
}

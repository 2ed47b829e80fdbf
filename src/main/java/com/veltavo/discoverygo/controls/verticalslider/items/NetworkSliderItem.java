/*
 * Builds a drawer row for one network and highlights it when it is the current one. The row comes
 * from createRowView; without a fixed icon, the network's greyscale logo is loaded into the row's
 * icon view. The current network is read each time the view is built, so rebuilding the drawer's
 * views moves the highlight.
 */
package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltavo.discoverygo.content.api.NetworksManager;
import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

/**
 * A drawer entry for one network: its name and its greyscale logo (or a given icon). The entry of
 * the current network is highlighted.
 */
public class NetworkSliderItem extends SliderItem {
    private final Network mNetwork;
    private final DeviceForm mDeviceForm;
    /**
     * 0 means no fixed icon: the row's icon is then the network's loaded logo.
     */
    private final int mIconRes;
    private final View.OnClickListener mListener;

    public NetworkSliderItem(Network network, DeviceForm deviceForm, View.OnClickListener listener) {
        this(network, deviceForm, 0, listener);
    }

    public NetworkSliderItem(Network network, DeviceForm deviceForm, int iconRes, View.OnClickListener listener) {
        mNetwork = network;
        mDeviceForm = deviceForm;
        mIconRes = iconRes;
        mListener = listener;
    }

    @Override
    public View createView(ViewGroup parent) {
        View row = createRowView(parent, mDeviceForm, mNetwork.getName(), mIconRes, mListener);
        // For 0, createRowView left the icon view empty, so the logo fills that same image view
        // instead.
        if (mIconRes == 0) {
            ImageLoader.loadImageSimple(parent.getContext(), mNetwork.getLogoGreyscaleUrl(),
                    (ImageView) row.findViewById(R.id.img_slider_item_icon));
        }
        String currentNetworkId = NetworksManager.getInstance().mCurrentNetworkId;
        // The ids are compared with equals; with no current network, no row is highlighted.
        if (currentNetworkId != null && currentNetworkId.equals(mNetwork.getId())) {
            row.setSelected(true);
            ((TextView) row.findViewById(R.id.txt_slider_item_title))
                    .setTextColor(ContextCompat.getColor(parent.getContext(), R.color.accent));
        }
        return row;
    }
}

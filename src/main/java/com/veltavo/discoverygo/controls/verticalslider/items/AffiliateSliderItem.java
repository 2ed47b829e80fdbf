package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.dsfgo.R;

/**
 * The drawer's TV provider entry: the affiliate logo (img_affiliate) and a "Your TV provider"
 * text. Both get the same listener, which tells them apart by view id.
 */
public class AffiliateSliderItem extends SliderItem {
    private final View.OnClickListener mListener;

    public AffiliateSliderItem(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_affiliate, parent, false);
        view.findViewById(R.id.img_affiliate).setOnClickListener(mListener);
        view.findViewById(R.id.txt_affiliate).setOnClickListener(mListener);
        return view;
    }
}

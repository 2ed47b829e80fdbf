package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.controls.verticalslider.model.SliderItem;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

/**
 * The drawer's TV provider entry: the affiliate logo (img_affiliate), the signed-in provider's
 * when there is one, and a "Your TV provider" text. Both get the same listener, which tells them apart by view id.
 */
public class AffiliateSliderItem extends SliderItem {
    private final View.OnClickListener mListener;

    public AffiliateSliderItem(View.OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_item_affiliate, parent, false);
        ImageView logo = (ImageView) view.findViewById(R.id.img_affiliate);
        logo.setOnClickListener(mListener);
        view.findViewById(R.id.txt_affiliate).setOnClickListener(mListener);
        // A signed-in TV provider shows its logo in place of the placeholder.
        Affiliate affiliate = AffiliateManager.getInstance().getSignedInAffiliate(parent.getContext());
        if (affiliate != null) {
            logo.setContentDescription(affiliate.getName());
            ImageLoader.loadImage(parent.getContext(), affiliate.getLogoWhiteUrl(), logo, R.drawable.ic_affiliate_placeholder);
        }
        return view;
    }
}

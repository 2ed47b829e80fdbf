/*
 * Holds its own list of TV providers and binds one row per provider, showing the name and the
 * white logo. setItems refills the list and redraws every row. Each row's click hands the provider
 * bound to it to the listener given at construction.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the TV provider list: each provider's logo and name; a click goes to the listener.
 */
public class AffiliateByNameAdapter extends RecyclerView.Adapter<AffiliateByNameAdapter.AffiliateViewHolder> {

    /**
     * Told which provider row was clicked.
     */
    public interface OnAffiliateClickListener {
        /**
         * Receives the provider of the row that was clicked.
         */
        void onAffiliateClicked(Affiliate affiliate);
    }

    private final Context mContext;
    private final OnAffiliateClickListener mListener;
    /**
     * The adapter's own copy: setItems clears it and copies the new items in, so later changes to
     * the caller's list do not show until setItems is called again.
     */
    private final List<Affiliate> mAffiliates = new ArrayList<Affiliate>();

    public AffiliateByNameAdapter(Context context, OnAffiliateClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    /**
     * Shows these providers in place of the ones shown before.
     */
    public void setItems(List<Affiliate> affiliates) {
        mAffiliates.clear();
        // A null list simply leaves the rows empty.
        if (affiliates != null) {
            mAffiliates.addAll(affiliates);
        }
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public AffiliateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent's context and without attaching, as RecyclerView attaches the
        // row itself; mContext is used only for image loading.
        return new AffiliateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_affiliate, parent, false));
    }

    @Override
    public void onBindViewHolder(AffiliateViewHolder holder, int position) {
        final Affiliate affiliate = mAffiliates.get(position);
        holder.name.setText(affiliate.getName());
        // The logo's content description is the provider's name.
        holder.logo.setContentDescription(affiliate.getName());
        // The placeholder drawable is handed to ImageLoader along with the logo's URL.
        ImageLoader.loadImage(mContext, affiliate.getLogoWhiteUrl(), holder.logo, R.drawable.ic_affiliate_placeholder);
        // The listener is set again on every bind, so a recycled row reports the provider it now
        // shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onAffiliateClicked(affiliate);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAffiliates.size();
    }

    /**
     * Keeps the row's logo and name views, so that binding does not look them up again.
     */
    static final class AffiliateViewHolder extends RecyclerView.ViewHolder {
        final ImageView logo;
        final TextView name;

        AffiliateViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.img_affiliate_logo);
            name = (TextView) itemView.findViewById(R.id.txt_affiliate_name);
        }
    }
}

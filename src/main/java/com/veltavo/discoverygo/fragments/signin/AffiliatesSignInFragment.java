/*
 * Shows the sign-in screen's affiliate list inside a sliding panel. It binds an
 * AffiliateByNameAdapter to the inherited RecyclerView and swaps the show more/fewer label and
 * arrow as the panel collapses or expands. The panel, recycler, affiliate list and pagination
 * fields are inherited. This class adds the panel listener and also cancels the
 * preferred-affiliates pagination when pagination is cleared.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.adapters.AffiliateByNameAdapter;
import com.veltavo.discoverygo.controls.slidingpanel.SlidingUpPanelLayout;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

public class AffiliatesSignInFragment extends BaseDelegateFragment implements SlidingUpPanelLayout.PanelSlideListener {
    private String TAG = Logger.getTag(this.getClass());

    private TextView mShowMoreLessTextView;
    private ImageView mShowMoreLessArrowImageView;

    public static AffiliatesSignInFragment newInstance() {
        return new AffiliatesSignInFragment();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass creates the view, and the lookups and panel listener below rely on it
        // containing these ids and on the inherited panel being ready.
        View view = super.onCreateDelegateView(inflater, container, savedInstanceState);
        mShowMoreLessTextView = (TextView) view.findViewById(R.id.txt_show_more_less);
        mShowMoreLessArrowImageView = (ImageView) view.findViewById(R.id.img_show_more_less_arrow);
        mSlidingPanelLayout.setPanelSlideListener(this);

        mAffiliateByNameAdapter = new AffiliateByNameAdapter(getActivity(), this);
        mAffiliatesByNameRecyclerView.setAdapter(mAffiliateByNameAdapter);

        // Affiliates already held when the view is built are shown at once, so data loaded before
        // the view existed is not lost.
        if (mAffiliateByNameAdapter != null) {
            displayAffiliatesByName(mAffiliatesByName);
        }

        return view;
    }

    @Override
    public final void onPanelSlide(float slideOffset) {
    }

    @Override
    public final void onPanelCollapsed() {
        // A collapsed panel offers to show more providers, and an expanded one, below, offers
        // fewer.
        mShowMoreLessTextView.setText(getResources().getString(R.string.sign_in_show_more_providers));
        mShowMoreLessArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_collapse));
    }

    @Override
    public final void onPanelExpanded() {
        mShowMoreLessTextView.setText(getResources().getString(R.string.sign_in_show_fewer_providers));
        mShowMoreLessArrowImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_expand));
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references lets the destroyed views be collected while the fragment
        // instance lives on.
        mShowMoreLessTextView = null;
        mShowMoreLessTextView = null;
        mShowMoreLessArrowImageView = null;
        super.onDestroyView();
    }

    @Override
    public final void clearPagination() {
        // Superclass pagination is cleared first. The preferred pagination is then cancelled and
        // nulled, so a repeated call does nothing.
        super.clearPagination();

        if (mAffiliatesPreferredPagination != null) {
            mAffiliatesPreferredPagination.cancel();
            mAffiliatesPreferredPagination = null;
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        Logger.info();
        super.onFragmentDataLoaded();
    }

}

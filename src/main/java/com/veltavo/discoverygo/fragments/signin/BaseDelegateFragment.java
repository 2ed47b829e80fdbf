/*
 * Loads the TV provider list page by page into a sliding panel and hands a clicked provider to the
 * host activity. The view is built first in onCreateDelegateView; onResume then calls
 * reloadContent while no data is marked loaded, which replaces any earlier pagination, empties
 * mAffiliatesByName and starts paging from the AFFILIATES link. Each page the callback receives is
 * appended to that shared list, and the whole list is shown again. Scrolling the list drives
 * further pages. onDestroyView releases the pagination's scroll listener before the view
 * references are dropped.
 */
package com.veltavo.discoverygo.fragments.signin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.adapters.AffiliateByNameAdapter;
import com.veltavo.discoverygo.callback.BaseResultCallback;
import com.veltavo.discoverygo.callback.CollectionItemListener;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.controls.pagination.AffiliatesPagination;
import com.veltavo.discoverygo.controls.slidingpanel.SlidingUpPanelLayout;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.interfaces.activity.SignInActivityListener;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.dsfgo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The TV provider list of the sign-in screens: the providers by name, a page at a time from the
 * AFFILIATES link, in a panel that slides up to show more of them. A click on a provider goes to
 * the host, which opens the provider's sign-in page.
 */
public abstract class BaseDelegateFragment extends DiscoveryFragment implements AffiliateByNameAdapter.OnAffiliateClickListener, CollectionItemListener {

    protected AffiliateByNameAdapter mAffiliateByNameAdapter;
    protected RecyclerView mAffiliatesByNameRecyclerView;
    protected SlidingUpPanelLayout mSlidingPanelLayout;
    protected final List<Affiliate> mAffiliatesByName = new ArrayList<Affiliate>();
    protected AffiliatesPagination mAffiliatesPreferredPagination;
    private SignInActivityListener mSignInActivityListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach, so a host without SignInActivityListener can't reach the point where a
        // provider click has nowhere to go.
        if (!(context instanceof SignInActivityListener)) {
            throw new ClassCastException(context + " must implement SignInActivityListener");
        }
        mSignInActivityListener = (SignInActivityListener) context;
    }

    @Override
    public void onDetach() {
        // Cleared before detach completes; onAffiliateClicked checks for null, so a later click is
        // dropped.
        mSignInActivityListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in_affiliates, container, false);
        mAffiliatesByNameRecyclerView = (RecyclerView) view.findViewById(R.id.rv_affiliates_by_name);
        mAffiliatesByNameRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSlidingPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout_affiliates);
        mSlidingPanelLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.sign_in_affiliates_panel_height));
        mSlidingPanelLayout.setEnableDragViewTouchEvents(true);
        mSlidingPanelLayout.setScrollableView(mAffiliatesByNameRecyclerView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only when nothing has been loaded yet, so returning to the screen keeps the list
        // already shown; the flag is set by onFragmentDataLoaded.
        if (!isFragmentDataLoaded()) {
            reloadContent();
        }
    }

    @Override
    public void onDestroyView() {
        // Runs while the recycler view still exists, before its reference is nulled.
        clearPagination();
        mAffiliatesByNameRecyclerView = null;
        mSlidingPanelLayout = null;
        super.onDestroyView();
    }

    @Override
    public void reloadContent() {
        // Replaces any earlier run: it releases that run's listener and empties the list so pages
        // of two runs aren't mixed. The recycler view is used below, so onCreateDelegateView must
        // have run first.
        clearPagination();
        mAffiliatesByName.clear();
        showLoaderView();
        mAffiliatesPreferredPagination = new AffiliatesPagination(ConfigManager.getInstance().getHref(RelEnum.AFFILIATES),
                new BaseResultCallback<Affiliate>() {
                    @Override
                    public Context getContext() {
                        return getActivity();
                    }

                    @Override
                    public void onSuccess(List<Affiliate> affiliates) {
                        // Pages accumulate: with a first page of 20 and a second of 15, the list
                        // holds 35, and all 35 go to the adapter.
                        mAffiliatesByName.addAll(affiliates);
                        displayAffiliatesByName(mAffiliatesByName);
                        // Called for every page, so content shows as soon as the first page
                        // arrives; later calls repeat the same state.
                        onFragmentDataLoaded();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        // The error view replaces the loader. The data-loaded flag stays unset, so
                        // the next onResume tries again.
                        showAndTrackErrorView(ErrorType.AFFILIATE_LOGIN_ERROR, error.getMessage());
                    }
                });
        // The pagination's listener follows the layout manager's scrolling; it is attached before
        // start().
        mAffiliatesByNameRecyclerView.addOnScrollListener(
                mAffiliatesPreferredPagination.attachScrollListener(mAffiliatesByNameRecyclerView.getLayoutManager()));
        mAffiliatesPreferredPagination.start();
    }

    public void displayAffiliatesByName(List<Affiliate> affiliates) {
        // Does nothing until an adapter has been set; the list is still kept in mAffiliatesByName.
        if (mAffiliateByNameAdapter != null) {
            mAffiliateByNameAdapter.setItems(affiliates);
        }
    }

    /**
     * Stops following the list's scrolling; subclasses also cancel the pages still loading.
     */
    public void clearPagination() {
        if (mAffiliatesPreferredPagination != null) {
            mAffiliatesPreferredPagination.releaseScrollListener();
        }
    }

    public void onFragmentDataLoaded() {
        Logger.info();
        setIsFragmentDataLoaded(true);
        showContentView();
    }

    @Override
    public void onAffiliateClicked(Affiliate affiliate) {
        if (mSignInActivityListener != null) {
            mSignInActivityListener.onAffiliateSelected(affiliate);
        }
    }
}

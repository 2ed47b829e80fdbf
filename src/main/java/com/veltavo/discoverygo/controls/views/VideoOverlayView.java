/*
 * Wraps an already inflated player overlay layout, wiring its back, share, info and affiliate
 * controls to a VideoOverlayListener and switching the overlay between a video mode and an ad
 * mode. Any view lookup may come back null, so each control is touched only when present. setMode
 * stores the mode, clears the ad countdown and calls updateVisibility. updateVisibility derives
 * the share and info visibility, the ad title container, the countdown text and the root's own
 * visibility from mMode and mAdCountdownTime. Code that writes mAdCountdownTime directly must call
 * updateVisibility afterwards for the change to appear.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.content.api.AffiliateManager;
import com.veltavo.discoverygo.helpers.TimeUtils;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.ImageLoader;
import com.veltavo.dsfgo.R;

public final class VideoOverlayView
{
    public View        mRootView;
    public ImageButton mInfoButton;
    public ImageButton mShareButton;
    public TextView    mShowNameTextView;
    public TextView    mAdCountdownTextView;
    /**
     * Countdown value handed to TimeUtils.formatTime; zero or less hides the ad title container
     * and, in AD mode, the whole overlay, and every setMode call resets it to 0.
     */
    public long        mAdCountdownTime;

    public MediaRouteButton mMediaRouteButton;
    public LinearLayout     mAdTitleContainerLayout;
    public ImageView        mAffiliateImageView;
    public ImageView        mNetworkLogo;

    /**
     * Stays null until the constructor's first setMode; a null mode fails both mode checks in
     * updateVisibility, so share and info are shown and the overlay is hidden.
     */
    private PlayerMode      mMode;

    public VideoOverlayView(View view, @NonNull VideoOverlayListener listener)
    {
        // The back button, the back-and-logo layout and the network logo all call onBackClicked,
        // so a tap on any of the three acts as back.
        final ImageButton button = (ImageButton) view.findViewById(R.id.btn_video_back);
        final LinearLayout backAndNetworkLogoLayout = (LinearLayout) view.findViewById(R.id.back_arrow_network_logo_layout);
        if (button != null)
        {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    listener.onBackClicked();
                }
            });
        }
        if (backAndNetworkLogoLayout != null)
        {
            backAndNetworkLogoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    listener.onBackClicked();
                }
            });
        }
        mNetworkLogo = (ImageView) view.findViewById(R.id.img_network_logo);
        if (mNetworkLogo != null)
        {
            mNetworkLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    listener.onBackClicked();
                }
            });
        }
        mShareButton = (ImageButton) view.findViewById(R.id.btn_video_share);
        if (mShareButton != null)
        {
            mShareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    listener.onShareClicked();
                }
            });
        }
        mInfoButton = (ImageButton) view.findViewById(R.id.btn_video_info);
        if (mInfoButton != null)
        {
            mInfoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    listener.onInfoClicked();
                }
            });
        }
        mAdTitleContainerLayout = (LinearLayout) view.findViewById(R.id.layout_ad_title_container);
        if (mAdTitleContainerLayout != null)
        {
            // Both text views are looked up inside the container, so they stay null when the
            // container is absent, and updateVisibility then skips the countdown text.
            mAdCountdownTextView = (TextView) mAdTitleContainerLayout.findViewById(R.id.txt_ad_countdown);
            mShowNameTextView = (TextView) mAdTitleContainerLayout.findViewById(R.id.txt_show_name);
        }
        mMediaRouteButton = (MediaRouteButton) view.findViewById(R.id.btn_media_router);
        mAffiliateImageView = (ImageView) view.findViewById(R.id.img_affiliate);
        if (mAffiliateImageView != null)
        {
            // The logo and its click listener are set only for a signed-in affiliate; otherwise
            // the image is removed from layout and gets no listener.
            Affiliate affiliate = AffiliateManager.getInstance().getSignedInAffiliate(view.getContext());

            if (affiliate != null)
            {
                ImageLoader.loadImageSimple(view.getContext(), affiliate.getLogoWhiteUrl(), mAffiliateImageView);
                mAffiliateImageView.setVisibility(View.VISIBLE);
                mAffiliateImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onAffiliateClicked(mAffiliateImageView);
                    }
                });
            }
            else
            {
                mAffiliateImageView.setVisibility(View.GONE);
            }
        }

        // First pass in VIDEO mode runs while mRootView is still null, so only share and info
        // change; the countdown branch, which reads mRootView's context, is skipped because
        // setMode has just zeroed the time.
        setMode(PlayerMode.VIDEO);
        updateVisibility();

        if (mAdTitleContainerLayout != null)
        {
            Context ctx = view.getContext();
            // Both labels are looked up on the root and used without null checks, so any layout
            // with the ad container must also contain them.
            TextView adSecondsLabel = (TextView) view.findViewById(R.id.txt_ad_seconds_label);
            TextView willContinueLabel = (TextView) view.findViewById(R.id.txt_ad_will_continue_in_label);
            willContinueLabel.setText(ctx.getString(R.string.coppa_compliance_will_continue_in));

            adSecondsLabel.setTextColor(ContextCompat.getColor(ctx, R.color.white));

            // The seconds label is hidden
            adSecondsLabel.setVisibility(View.GONE);

            // With an ad container present, the overlay starts in AD mode with a zero countdown:
            // share and info are hidden, and the final updateVisibility below hides the root until
            // a positive countdown is set.
            setMode(PlayerMode.AD);
        }

        // Assigned last. Until this runs, show, hide and isVisible treat the overlay as absent, so
        // the visibility of the mode set above is applied once it is assigned.
        mRootView = view;
        updateVisibility();
    }

    public void setMode(PlayerMode mode)
    {
        // Every mode change clears the countdown, e.g. switching to AD keeps the overlay hidden
        // until a caller sets a positive time and calls updateVisibility.
        mMode = mode;
        mAdCountdownTime = 0;
        updateVisibility();
    }

    public void show()
    {
        // Does nothing before mRootView is assigned, and calls setVisibility only when the state
        // actually changes.
        if (mRootView != null && !isVisible())
        {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public void hide()
    {
        if (mRootView != null && isVisible())
        {
            mRootView.setVisibility(View.GONE);
        }
    }

    public boolean isVisible()
    {
        // INVISIBLE also counts as not visible, so show turns an INVISIBLE root VISIBLE while hide
        // leaves it as it is.
        return (mRootView != null && mRootView.getVisibility() == View.VISIBLE);
    }

    public void updateVisibility()
    {
        // Overlay should be visible under the following conditions:
        // 1) we're in VIDEO mode
        // 2) we're in AD mode AND the countdown time is > 0

        if (mMode == PlayerMode.AD)
        {
            if (mShareButton != null)
            {
                mShareButton.setVisibility(View.GONE);
            }
            if (mInfoButton != null)
            {
                mInfoButton.setVisibility(View.GONE);
            }
        }
        else
        {
            if (mShareButton != null)
            {
                mShareButton.setVisibility(View.VISIBLE);
            }
            if (mInfoButton != null)
            {
                mInfoButton.setVisibility(View.VISIBLE);
            }
        }

        // setText replaces the earlier text on each call, so the appended space never builds up
        // across repeated updates.
        if (mAdCountdownTime > 0 && mAdCountdownTextView != null)
        {
            // Needs mRootView, which is safe to read here only because the countdown is zero until
            // the constructor has assigned it.
            mAdCountdownTextView.setText(TimeUtils.formatTime(mRootView.getContext(), mAdCountdownTime));
            mAdCountdownTextView.setTypeface(mAdCountdownTextView.getTypeface(), Typeface.BOLD);
            mAdCountdownTextView.setTextColor(ContextCompat.getColor(mRootView.getContext(), R.color.white));
            mAdCountdownTextView.append(" ");
        }
        if (mAdCountdownTime > 0 && mAdTitleContainerLayout != null)
        {
            mAdTitleContainerLayout.setVisibility(View.VISIBLE);
        }
        else if (mAdTitleContainerLayout != null)
        {
            mAdTitleContainerLayout.setVisibility(View.GONE);
        }

        // Examples: VIDEO with any countdown shows; AD with 0 hides; AD with 5 shows, and the ad
        // title container above is also visible.
        if (mMode == PlayerMode.VIDEO || (mAdCountdownTime > 0 && mMode == PlayerMode.AD))
        {
            show();
        }
        else
        {
            hide();
        }
    }

    public interface VideoOverlayListener
    {
        void onBackClicked();
        void onShareClicked();
        void onInfoClicked();

        /**
         * Receives the affiliate image view itself, the only callback that is given a view.
         */
        void onAffiliateClicked(ImageView view);
    }

    public enum PlayerMode
    {
        VIDEO,
        AD
    }
}

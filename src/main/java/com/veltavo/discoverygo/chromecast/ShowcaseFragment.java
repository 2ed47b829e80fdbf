package com.veltavo.discoverygo.chromecast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.discoverygo.fragments.DiscoveryFragment;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.dsfgo.R;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.DataCastConsumerImpl;

/**
 * First-run overlay that points at the Chromecast icon. The host activity must implement
 * IShowcaseFragmentListener.
 */
public class ShowcaseFragment extends DiscoveryFragment
{
    public static final String BUNDLE_CHROMECAST_ICON_LOCATION = "chromecast_icon_location";
    public static final int SHOWCASE_FADE_DURATION = 350;
    private String TAG = Logger.getTag(getClass());

    private DataCastConsumerImpl mShowcaseCloseWatcher;
    private IShowcaseFragmentListener mShowcaseFragmentListener;

    /**
     * Creates the showcase fragment for the given Chromecast icon location.
     */
    public static Fragment newInstance(Point point)
    {
        Fragment showCaseFragment = new ShowcaseFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_CHROMECAST_ICON_LOCATION, point);
        showCaseFragment.setArguments(args);
        return (showCaseFragment);
    }

    /**
     * Parent activities should implement this interface in order to have events fed back to them.
     */
    public interface IShowcaseFragmentListener
    {
        /**
         * Callback for when the fragment is hiding/closed.
         *
         * @param wasShown Whether any UI was actually shown or not.
         */
        void onShowcaseFinish(boolean wasShown);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // Verify this fragment has registered with the parent
        try
        {
            // Fails fast with a clear message when the host activity does not implement the
            // listener.
            mShowcaseFragmentListener = (IShowcaseFragmentListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IShowcaseFragmentListener");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_showcase, container, false);
        view.findViewById(R.id.cast_ftu_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close(true);
            }
        });
        return (view);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // After a successful placement the data is marked as loaded, so a later resume does not
        // show the overlay again. A failed placement clears the flag, so the next resume tries
        // again.
        if (!isFragmentDataLoaded())
        {
            showShowcase();
        }
    }

    /**
     * Attempts to start the showcase. Once the Chromecast icon has been laid out, the showcase is moved
     * so that it emanates from the icon's location.
     */
    private void showShowcase()
    {
        final View view = getView();
        final Point targetCoords = getArguments().getParcelable(BUNDLE_CHROMECAST_ICON_LOCATION);

        if (targetCoords == null)
        {
            // The icon location argument is required. Without it the overlay cannot be placed.
            throw new RuntimeException("You must provide a valid point for the Chromecast Icon!");
        }

        final View castFTUContainer = (View) view.findViewById(R.id.cast_icon_holder);
        final MediaRouteButton castFTUIcon = (MediaRouteButton) view.findViewById(R.id.cast_ftu_icon);

        // Attach the showcase's Chromecast button to the cast manager
        DiscoveryCastManager.getInstance().addMediaRouterButton(castFTUIcon);

        // Posted so that the icon has been laid out and its screen position and measured size are
        // valid.
        castFTUIcon.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Calculate the translation to start the FTU showcase from the Chromecast icon
                int[] icPosition = new int[2];
                castFTUIcon.getLocationOnScreen(icPosition);

                // The offset runs from the icon's center to the target point. Example: target
                // (1000, 150), icon at (300, 600) and 48x48, center (324, 624), offset (676,
                // -474).
                int[] posDiff = {targetCoords.x - (icPosition[0] + (castFTUIcon.getMeasuredWidth() / 2)), targetCoords.y - (icPosition[1] + (castFTUIcon.getMeasuredHeight() / 2))};

                final Context context = castFTUIcon.getContext();

                if (!targetCoordinatesMakeSense(context, posDiff))
                {
                    ShowcaseFragment.class.getSimpleName();
                    Logger.error();

                    setIsFragmentDataLoaded(false);

                    // A failed placement closes with no fade, and the listener is called with false.
                    close(false);
                    return;
                }

                // Apply the translation transforms
                castFTUContainer.setTranslationX(posDiff[0]);
                castFTUContainer.setTranslationY(posDiff[1]);
                setIsFragmentDataLoaded(true);
            }
        });

        // Cast menu item connected callback, used to close showcase immediately; the one of an
        // earlier resume is removed first
        DiscoveryCastManager.getInstance().removeBaseCastConsumer(mShowcaseCloseWatcher);
        mShowcaseCloseWatcher = new DataCastConsumerImpl()
        {
            @Override
            public void onConnected()
            {
                close(true);
            }
        };
        DiscoveryCastManager.getInstance().addBaseCastConsumer(mShowcaseCloseWatcher);
    }

    /**
     * Checks to see if the coordinates provided in the bundle make sense.
     *
     * @param posDiff The proposed translations of the cone.
     * @return True if the calculated translations are sane for this form.
     */
    private boolean targetCoordinatesMakeSense(Context context, int[] posDiff)
    {
        // Check that there are acceptable translations
        return (posDiff[0] != 0
                && posDiff[1] != 0
                && (posDiff[0] >= (DeviceFormUtil.getScreenSize(context).x / 2))
                && (posDiff[1] <= (DeviceFormUtil.getScreenSize(context).y / 4)));
    }

    /**
     * Unregisters the showcase close watcher.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        DiscoveryCastManager.getInstance().removeBaseCastConsumer(mShowcaseCloseWatcher);
    }

    /**
     * Closes the showcase fragment with a fade out animation
     */
    private void close(final boolean isSuccess)
    {
        // A success fades out over SHOWCASE_FADE_DURATION ms. A failure hides the view at once.
        // Either way the listener is called with isSuccess.
        String.format("close(%s)", isSuccess);
        Logger.info();
        // With no view there is nothing to animate, and neither the listener nor hiding takes
        // place.
        if (this.getView() != null)
        {
            this.getView().animate().alpha(0f)
                    .setDuration(isSuccess ? SHOWCASE_FADE_DURATION : 0)
                    .setStartDelay(0)
                    .setListener(new AnimatorListenerAdapter()
                    {
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            mShowcaseFragmentListener.onShowcaseFinish(isSuccess);
                            // The view is gone when the fragment was removed during the fade.
                            if (ShowcaseFragment.this.getView() != null)
                            {
                                ShowcaseFragment.this.getView().setVisibility(View.GONE);
                            }
                        }
                    })
                    .start();
        }
    }

}

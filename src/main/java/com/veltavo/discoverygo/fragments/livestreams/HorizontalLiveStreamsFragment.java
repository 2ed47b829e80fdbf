/*
 * Horizontal live-stream row that marks the now-playing stream and reports touches to the host
 * activity. newInstance stores the stream in the arguments, onCreate reads it back, and
 * onCreateDelegateView copies it to the adapter after the base class has built the list. The host
 * must implement LiveStreamsFragmentTouchListener in addition to the base class's selection
 * listener. A touch listener forwards the start and end of each touch, and a
 * HorizontalLayoutChangeListener bound to this fragment reacts to layout changes of the list.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.interfaces.activities.touch.LiveStreamsFragmentTouchListener;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.dsfgo.R;

/**
 * A fragment that displays the base horizontal livestream.
 */
public class HorizontalLiveStreamsFragment extends BaseLiveStreamsFragment
{
    /**
     * Put into the error message when no arguments were given.
     */
    private String TAG = Logger.getTag(getClass());

    /**
     * Read from the arguments in onCreate and copied to the adapter each time a view is created.
     */
    private LiveStream mNowPlayingLiveStream;
    /**
     * Host activity that receives touch down and up, cast in onAttach.
     */
    private LiveStreamsFragmentTouchListener mLiveStreamsFragmentTouchListener;

    /**
     * The key "now_playing_live_stream" must match the one read in onCreate; a null stream is
     * accepted here, but onCreate then shows an error.
     */
    public static HorizontalLiveStreamsFragment newInstance(LiveStream nowPlayingLiveStream)
    {
        HorizontalLiveStreamsFragment horizontalLivestreamsFragment = new HorizontalLiveStreamsFragment();

        Bundle args = new Bundle();
        args.putParcelable("now_playing_live_stream",
                           nowPlayingLiveStream);
        horizontalLivestreamsFragment.setArguments(args);

        return horizontalLivestreamsFragment;
    }

    /* --------------------------------------------------------------------------------
     * Lifecyle methods
     * -------------------------------------------------------------------------------- */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        // Missing arguments are reported as SHOWS_ERROR, while a missing stream is reported as
        // LIVESTREAM_ERROR.
        if (bundle == null)
        {
            showAndTrackErrorView(ErrorType.SHOWS_ERROR,
                                  "No arguments provided to " + TAG);
        }
        else
        {
            mNowPlayingLiveStream = bundle.getParcelable("now_playing_live_stream");

            if (mNowPlayingLiveStream == null)
            {
                showAndTrackErrorView(ErrorType.LIVESTREAM_ERROR,
                                      "Now Playing Live Stream bundle is null or empty");
            }
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        // The super call runs first, so the base class's LiveStreamSelectionListener cast is
        // checked before this one.
        super.onAttach(activity);

        try
        {
            mLiveStreamsFragmentTouchListener = (LiveStreamsFragmentTouchListener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString()
                    + " must implement ILiveStreamsFragmentTouchListener");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState)
    {
        // The super call must come first, because it creates the adapter and RecyclerView used
        // below.
        View v = super.onCreateDelegateView(inflater,
                                            container,
                                            savedInstanceState);

        // Written straight into the adapter's field each time a view is created, so a recreated
        // list still marks the same stream.
        mLiveStreamsAdapter.mNowPlayingLiveStream = mNowPlayingLiveStream;
        mLiveStreamsRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener()
                                                        {
                                                            @Override
                                                            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e)
                                                            {
                                                                // ACTION_DOWN is forwarded to the host, and so is the
                                                                // touch's end: ACTION_UP, or ACTION_CANCEL when a
                                                                // parent takes the touch over.
                                                                if (e.getAction() == MotionEvent.ACTION_DOWN)
                                                                {
                                                                    mLiveStreamsFragmentTouchListener.onLiveStreamsTouchDown();
                                                                }
                                                                else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
                                                                {
                                                                    mLiveStreamsFragmentTouchListener.onLiveStreamsTouchUp();
                                                                }

                                                                // Returning false never intercepts the touch, so
                                                                // scrolling and item taps still reach the list.
                                                                return false;
                                                            }
                                                        }
        );

        // A new listener is added for each created view, since each view has its own RecyclerView.
        mLiveStreamsRecyclerView.addOnLayoutChangeListener(new HorizontalLayoutChangeListener(this));

        return v;
    }

    /* --------------------------------------------------------------------------------
     * Abstract methods
     * -------------------------------------------------------------------------------- */
    @Override
    public final LiveStreamsAdapter.Orientation getOrientation()
    {
        // Gives a horizontal layout manager and HorizontalItemDecoration in the base class.
        return LiveStreamsAdapter.Orientation.HORIZONTAL;
    }

    @Override
    public final int getLayoutResId()
    {
        // This layout must contain the rv_livestreams RecyclerView.
        return R.layout.fragment_horizontal_livestream;
    }
}

/*
 * Base class for the app's content fragments. It wraps the subclass's view in a container next to
 * a progress bar and switches between the two. It also keeps the loaded flag and saves the
 * entitlement access token at create and at each pause; if the token differs on resume, it treats
 * that as an authentication change. Error display, error tracking and session invalidation go to
 * the host activity when it is a BaseActivity, and are only logged otherwise. Subclasses supply
 * onCreateDelegateView and must override onFragmentDataLoaded without calling super.
 */
package com.veltavo.discoverygo.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.enums.DeviceForm;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.controls.exceptions.SessionInvalidException;
import com.veltavo.discoverygo.controls.network.EntitlementToken;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.dsfgo.R;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class DiscoveryFragment extends Fragment {

    private String TAG = Logger.getTag(getClass());

    /**
     * Access token saved in onCreate and at every onPause, then compared with the auth manager's
     * current token in onResume.
     */
    private String mCurrentEntitlementToken;
    private ViewGroup mContainer;
    private ProgressBar mProgressBar;
    private Handler mUiHandler;

    /**
     * Read and written by subclasses, by load callbacks and by onAuthenticationChanged.
     */
    private AtomicBoolean mIsFragmentDataLoaded = new AtomicBoolean(false);
    private IVideoContentModel mLastVideoClicked;
    /**
     * Default elevation in pixels, read from resources in onCreate.
     */
    public int mDefaultElevation;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setIsFragmentDataLoaded(false);
        updateCurrentEntitlementToken();

        mDefaultElevation = getResources().getDimensionPixelOffset(R.dimen.default_elevation);
    }

    @Override
    public void onResume() {
        super.onResume();

        EntitlementToken savedToken = AuthManager.getInstance().mEntitlementToken;

        // Fires when either token is null or the two differ. Saved "A" against current "B" fires,
        // and so does null against null, so a signed-out session fires it on every resume.
        if (getCurrentEntitlementToken() == null || savedToken == null || !getCurrentEntitlementToken().equals(savedToken.getAccessToken())) {
            Logger.debug();
            onAuthenticationChanged();
        }

        // A video clicked earlier is passed to the progress hook on every resume until it is
        // replaced.
        if (getLastVideoClicked() != null) {
            onVideoProgressChangedListener(getLastVideoClicked());
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        updateCurrentEntitlementToken();
    }

    private void updateCurrentEntitlementToken() {
        EntitlementToken entitlementToken = AuthManager.getInstance().mEntitlementToken;
        mCurrentEntitlementToken = entitlementToken != null ? entitlementToken.getAccessToken() : null;
    }

    public String getCurrentEntitlementToken() {
        return mCurrentEntitlementToken;
    }

    /**
     * Refreshes the saved token and clears the loaded flag. Subclasses that check the flag after
     * super.onResume then reload.
     */
    public void onAuthenticationChanged() {
        String oldToken = mCurrentEntitlementToken;
        updateCurrentEntitlementToken();

        setIsFragmentDataLoaded(false);

        String.format("onAuthenticationChanged - Old token: %s", oldToken);
        Logger.debug();
        String.format("onAuthenticationChanged - New token: %s", mCurrentEntitlementToken);
        Logger.debug();
    }

    /**
     * Uses fade in and fade out as the default transitions.
     */
    public void startActivity(@NonNull Activity activity, Intent intent) {
        startActivity(activity, intent, R.anim.fade_in, R.anim.fade_out);
    }

    public void startActivity(@NonNull Activity activity, Intent intent, int enterAnim, int exitAnim) {
        activity.startActivity(intent);
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentLayout = inflater.inflate(R.layout.fragment_discovery, container, false);

        mContainer = (ViewGroup) fragmentLayout.findViewById(R.id.container_fragment_layout);
        mProgressBar = (ProgressBar) fragmentLayout.findViewById(R.id.custom_progressbar);

        // The subclass inflates with mContainer as its parent, and its view is added to
        // mContainer.
        mContainer.addView(onCreateDelegateView(inflater, mContainer, savedInstanceState));

        return fragmentLayout;
    }

    @Override
    public void onDestroyView() {
        mContainer = null;
        mProgressBar = null;
        Logger.verbose();
        super.onDestroyView();
    }

    protected abstract View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    public boolean isFragmentDataLoaded() {
        return mIsFragmentDataLoaded.get();
    }

    public void setIsFragmentDataLoaded(boolean isFragmentDataLoaded) {
        mIsFragmentDataLoaded.set(isFragmentDataLoaded);
    }

    public DeviceForm getDeviceForm(Context context) {
        return DeviceFormUtil.getDeviceForm(context);
    }

    /**
     * After onDestroyView nulls the views, this only logs a warning; showContentView does the
     * same.
     */
    public void showLoaderView() {
        if (mContainer != null && mProgressBar != null) {
            mContainer.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            Logger.verbose();
        } else {
            Logger.warn();
        }
    }

    public final void showContentView() {
        if (mContainer != null && mProgressBar != null) {
            mContainer.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            Logger.verbose();
        } else {
            Logger.warn();
        }
    }

    protected final void showErrorView(ErrorType errorType, String errorMsg) {
        showErrorView(errorType, errorMsg, null);
    }

    /**
     * Forwards only when the host is a BaseActivity, and otherwise only logs.
     */
    protected final void showErrorView(ErrorType errorType, String errorMsg, Map optionalValuesToTrack) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showErrorView(errorType, errorMsg, optionalValuesToTrack);
        } else {
            Logger.warn();
        }
    }

    public final void showAndTrackErrorView(ErrorType errorType, String errorMsg) {
        showAndTrackErrorView(errorType, errorMsg, null, null);
    }

    protected final void showAndTrackErrorView(ErrorType errorType, String errorMsg, Map optionalValuesToTrack) {
        showAndTrackErrorView(errorType, errorMsg, optionalValuesToTrack, null);
    }

    public final void showAndTrackErrorView(ErrorType errorType, String errorMsg, Map optionalValuesToTrack, String reqTitle) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).showAndTrackErrorView(errorType, errorMsg, optionalValuesToTrack, reqTitle);
        } else {
            Logger.warn();
        }
    }

    public final void trackError(ErrorType errorType) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).trackError(errorType);
        } else {
            Logger.warn();
        }
    }

    public final void onSessionInvalidated() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).onSessionInvalidated();
        } else {
            Logger.warn();
        }
    }

    /**
     * A failed load: an invalid session goes to onSessionInvalidated, any other error shows and
     * tracks the error view of the given type with the error's message.
     */
    protected final void onLoadFailed(ErrorType errorType, Exception e) {
        if (e instanceof SessionInvalidException) {
            onSessionInvalidated();
        } else {
            // A null exception shows the error with a null message.
            showAndTrackErrorView(errorType, e == null ? null : e.getMessage());
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final boolean isActivityDestroyed() {
        Activity currentActivity = getActivity();
        // Checks isDestroyed only on API 17 and higher; on older versions only null and finishing
        // are checked.
        return currentActivity == null || currentActivity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && currentActivity.isDestroyed();
    }

    protected void onFragmentDataLoaded() {
        // Throws on purpose, so subclasses that reach data-loaded state must override this and
        // must not call super.
        throw new IllegalStateException("super.onFragmentDataLoaded() cannot be called");
    }

    public IVideoContentModel getLastVideoClicked() {
        return mLastVideoClicked;
    }

    public void setLastVideoClicked(IVideoContentModel lastVideoClicked) {
        mLastVideoClicked = lastVideoClicked;
    }

    public void onVideoProgressChangedListener(@NonNull IVideoContentModel videoContent) {
        String.format("onVideoProgressChangedListener(%s - %s", videoContent.getId(), videoContent.getName());
        Logger.verbose();
    }
    /**
     * Created lazily on the main looper. Runnables posted to it run on the UI thread after the
     * current message, e.g. after a pending layout pass.
     */
    public Handler getUiHandler() {
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }
        return mUiHandler;
    }
}

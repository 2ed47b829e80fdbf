/*
 * Shows a welcome slideshow of images fetched by a welcome-pages request, above a row of network
 * logos and a button that leads to the home screen. onResume calls onRetry, which sends the
 * request. Its success callback stores the image list, puts the first bitmap in the foreground
 * view and starts the loadNextImage / animateImageTransition cycle. In each round the next image
 * loads into the hidden view while a five-second timer runs, and only when both are done do the
 * views cross-fade and swap roles. mImages, mCurrentImageIndex and the two flags are shared by
 * these callbacks, and clearing mImages ends the cycle. An empty image list, an exception while
 * handling the result or a cancelled request go straight to home.
 */
package com.veltavo.discoverygo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltavo.dsfgo.R;
import com.veltavo.discoverygo.enums.ErrorType;
import com.veltavo.discoverygo.content.api.NetworksManager;
import com.veltavo.discoverygo.content.api.ConfigManager;
import com.veltavo.discoverygo.content.api.StartupManager;
import com.veltavo.discoverygo.content.api.WelcomePagesRequest;
import com.veltavo.discoverygo.remote.callback.LoadCallback;
import com.veltavo.discoverygo.controls.intents.IntentFactory;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.helpers.DeviceFormUtil;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.WelcomePages;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ImageLoader;

import java.util.List;

public class WelcomeActivity extends BaseActivity
{
    final String TAG = Logger.getTag(getClass().getSimpleName());

    /**
     * The running five-second timer, kept so that onPause, onDestroy and the next loadNextImage
     * can cancel it; null when no timer runs.
     */
    CountDownTimer mCountDownTimer;
    /**
     * Image entries of the first welcome page. Null before a successful load and after onDestroy,
     * and every slideshow callback checks for null before doing anything.
     */
    List<ContentModel> mImages;

    private LinearLayout mNetworksContainer;
    private Button mLetsGoButton;
    CustomImageView mSplashBgImageView;
    CustomImageView mSplashFgImageView;

    /**
     * Created on the first onRetry and reused after that; onDestroy cancels its requests and
     * clears it.
     */
    private StartupManager mWelcomePagesTask;

    /**
     * Each flag is set by one of two asynchronous events, the bitmap load or the timer. Whichever
     * arrives second starts the transition, so the fade happens in either order.
     */
    boolean mNextImageLoaded = false;
    boolean mTimerFinished = false;
    /**
     * Index in mImages of the image being shown or loaded; it wraps to 0 after the last entry.
     */
    int mCurrentImageIndex = 0;



    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }



    @Override
    public void onPostCreate(final Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // validateBundles here always returns true, so this early return is never taken.
        if(!validateBundles())
        {
            Logger.error();
            return;
        }

        mSplashFgImageView = (CustomImageView) findViewById(R.id.img_splash_foreground);
        mSplashBgImageView = (CustomImageView) findViewById(R.id.img_splash_background);
        mLetsGoButton = (Button) findViewById(R.id.btn_lets_go);
        mNetworksContainer = (LinearLayout) findViewById(R.id.container_networks);

        mLetsGoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                goToHome();
            }
        });


        // Icons are 72dp square with 8dp padding inside and 4dp left and right margins, converted
        // to pixels for this screen.
        int iconSize = DeviceFormUtil.dpToPx(this, 72);
        int iconPadding = DeviceFormUtil.dpToPx(this, 8);
        int iconMargins = DeviceFormUtil.dpToPx(this, 4);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        layoutParams.setMargins(iconMargins, 0, iconMargins, 0);

        // Adds one greyscale logo per network, each sharing the same LayoutParams object.
        for(Network network : NetworksManager.getInstance().getNetworks())
        {
            ImageView iconImageView = new ImageView(this);
            iconImageView.setLayoutParams(layoutParams);
            iconImageView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

            ImageLoader.loadImageSimple(this, network.getLogoGreyscaleUrl(), iconImageView);

            mNetworksContainer.addView(iconImageView);
        }
    }



    @Override
    public void onDestroy()
    {
        Logger.debug();

        // Setting mImages to null makes the first image's callback, loadNextImage and
        // animateImageTransition return early. Any bitmap or animation callback still pending then
        // stops the slideshow chain.
        mNetworksContainer = null;

        mSplashFgImageView = null;
        mSplashBgImageView = null;
        mLetsGoButton = null;

        mImages = null;

        // Outstanding welcome-pages requests are cancelled before the task reference is dropped.
        if(mWelcomePagesTask != null)
        {
            mWelcomePagesTask.cancelRequests();
            mWelcomePagesTask = null;
        }

        // Cancelling the timer stops its onFinish from starting a transition on the destroyed
        // activity.
        cancelCountDownTimer();

        super.onDestroy();
    }



    @Override
    public void onResume()
    {
        super.onResume();
        // Every resume reloads the welcome pages and restarts the slideshow, including the first
        // resume after onPostCreate.
        onRetry();
    }



    @Override
    public void onPause()
    {
        Logger.debug();
        super.onPause();

        // If the pause comes between rounds, mTimerFinished stays false, so a bitmap that arrives
        // later does not fade in, and the slideshow waits for the reload in onResume.
        cancelCountDownTimer();
    }



    private void cancelCountDownTimer()
    {
        Logger.debug();

        if(mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }



    /**
     * Builds the current image URL from its 16x9 link, with "{width}" replaced by the screen width
     * in pixels. For example, on a 1080-pixel-wide screen ".../{width}/img" becomes
     * ".../1080/img". Returns null when there is no list, the index is out of range or the link is
     * missing.
     */
    final String getCurrentImageUrl()
    {
        String pageUrl = null;

        if(mImages != null && mCurrentImageIndex >= 0 && mCurrentImageIndex < mImages.size())
        {
            pageUrl = mImages.get(mCurrentImageIndex).getLinksHref(RelEnum.IMAGE_16x9);
            if(pageUrl != null)
            {
                pageUrl = pageUrl.replace("{width}", String.valueOf(DeviceFormUtil.getScreenSize(this).x));
            }
        }

        return pageUrl;
    }



    @Override
    public void onRetry()
    {
        super.onRetry();

        // The loader stays up until the success callback calls showContentView or another path
        // replaces it.
        showLoaderView();

        if(mWelcomePagesTask == null)
        {
            mWelcomePagesTask = new StartupManager();
        }

        // A missing href is not checked here. The check below routes it through the same onError
        // path.
        final String welcomePagesHref = ConfigManager.getInstance().getHref(RelEnum.WELCOME);

        final LoadCallback<List<WelcomePages>> callback = new LoadCallback<List<WelcomePages>>()
        {
            @Override
            public void onSuccess(final List<WelcomePages> welcomePagesList)
            {
                try
                {
                    // Only the first WelcomePages is used. An empty list or missing images throws,
                    // and the catch below sends the user home.
                    WelcomePages welcomePages = welcomePagesList.get(0);

                    mImages = welcomePages.getImages();
                    if(mImages.size() == 0)
                    {
                        goToHome();
                        return;
                    }

                    // The first image goes straight into the foreground without a fade.
                    // loadNextImage then fetches the second image into the background view.
                    ImageLoader.loadBitmap(WelcomeActivity.this, getCurrentImageUrl(), new ImageLoader.BitmapListener()
                    {
                        @Override
                        public void onBitmap(Bitmap bitmap)
                        {
                            Logger.info();
                            if(mImages == null)
                            {
                                return;
                            }
                            mSplashFgImageView.setImageBitmap(bitmap);
                            loadNextImage(mSplashBgImageView, mSplashFgImageView);
                        }
                    });

                    // Content is shown right away, without waiting for the first bitmap.
                    showContentView();
                }
                catch(Exception e)
                {
                    Logger.warn();
                    goToHome();
                }
            }

            @Override
            public void onError(final Exception ex)
            {
                Logger.warn();
                showAndTrackErrorView(ErrorType.WELCOME_PAGES_ERROR, ex.getMessage());
            }

            @Override
            public void onCancelled()
            {
                Logger.debug();
                goToHome();
            }
        };

        Logger.debug();

        if(welcomePagesHref == null)
        {
            // Calling onError directly gives a missing config entry the same tracked error view as
            // a failed request.
            callback.onError(new Exception("WelcomePages Href is null"));
            return;
        }

        // The request runs on the task's async worker and reports back through the callback above.
        mWelcomePagesTask.mAsyncWorker.startTask(new WelcomePagesRequest(mWelcomePagesTask, mWelcomePagesTask.mAsyncWorker, callback, this, welcomePagesHref));
    }



    @Override
    protected boolean validateBundles()
    {
        return true;
    }



    @Override
    public boolean isChromecastMenuItemEnabled()
    {
        return false;
    }



    @Override
    public boolean isChromecastIconAvailable()
    {
        return false;
    }



    private void goToHome()
    {
        Intent intent = IntentFactory.createHomeIntent(this, 0);
        startActivity(intent);
        // Finishing removes the welcome screen from the back stack, so Back on the home screen
        // does not return here.
        finish();
    }



    // Loads the next image into the hidden view and starts the timer for the next cross-fade
    private void loadNextImage(final ImageView bgImage, final ImageView fgImage)
    {
        Logger.debug();

        if(mImages == null)
        {
            return;
        }

        // Clears the flag for the new round so that an earlier timer result cannot trigger this
        // round's fade.
        mTimerFinished = false;

        if(mImages != null)
        {
            mNextImageLoaded = false;
            // Advances with wraparound: with 3 images the index goes 0, 1, 2, 0.
            mCurrentImageIndex++;

            if(mCurrentImageIndex == mImages.size())
            {
                mCurrentImageIndex = 0;
            }

            Logger.info();

            ImageLoader.loadBitmap(this, getCurrentImageUrl(), new ImageLoader.BitmapListener()
            {
                @Override
                public void onBitmap(final Bitmap bitmap)
                {
                    // bgImage is the hidden view for this round. If the timer has already
                    // finished, the fade starts as soon as the bitmap is set.
                    bgImage.setImageBitmap(bitmap);
                    mNextImageLoaded = true;

                    if(mTimerFinished)
                    {
                        animateImageTransition(bgImage, fgImage);
                    }
                }
            });
        }

        // A single 5000 ms wait. The 1000 ms tick interval has no effect because onTick is empty.
        // A timer still running from another chain is cancelled, so one slideshow runs.
        cancelCountDownTimer();
        mCountDownTimer = new CountDownTimer(5000, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                // Dont do anything on tick
            }

            public void onFinish()
            {
                mTimerFinished = true;

                // If the bitmap is not loaded yet, its callback starts the fade instead.
                if(mNextImageLoaded)
                {
                    animateImageTransition(bgImage, fgImage);
                }
            }
        }.start();
    }



    // Fades the background image in and the foreground out, then swaps their roles
    private void animateImageTransition(final ImageView bgImage, final ImageView fgImage)
    {
        if(mImages == null)
        {
            return;
        }

        // The hidden view starts fully transparent, then fades in over 1500 ms while the visible
        // view fades out over the same time.
        bgImage.setAlpha(0f);
        bgImage.setVisibility(View.VISIBLE);

        // Clears any listener left on this view's animator from the round when it was the
        // foreground. Without this, onAnimationEnd would fire twice and start two chains.
        bgImage.animate().alpha(1f).setDuration(1500).setListener(null);

        fgImage.animate().alpha(0f).setDuration(1500).setListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(Animator animator)
            {
                // The arguments are swapped, so the view that just faded out becomes the next
                // hidden view and the new image becomes the foreground.
                loadNextImage(fgImage, bgImage);
            }
        });
    }

}

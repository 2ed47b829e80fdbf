/*
 * Keeps the signed-in affiliate in one lazily created shared instance. The affiliate is loaded
 * from stored config on first read and is cleared once a logout request gets an answer. Logout
 * reads the affiliate's logout link, turns it into an authenticated URL and queues a network
 * request. On a true response it also signs the user out through the auth manager, and then the
 * callback runs.
 */
package com.veltavo.discoverygo.content.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.remote.callback.BaseFetcher;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.utils.Logger;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.AppConfig;
import com.veltavo.discoverygo.util.AuthManager;
import com.veltavo.discoverygo.util.NetworkQueue;

/**
 * Holds the signed-in affiliate and signs it out. One shared instance is reached through
 * getInstance.
 */
public class AffiliateManager extends BaseFetcher
{
    String TAG = Logger.getTag(getClass());

    public interface LogoutCallback
    {
        public void onComplete(boolean success);
    }

    private static AffiliateManager sInstance;
    /**
     * Public cache of the affiliate. Null means it has not been loaded yet or was cleared by a
     * logout response, and other code can read or reset it directly.
     */
    public Affiliate mSignedInAffiliate;

    public static AffiliateManager getInstance()
    {
        // The check without the lock skips locking once the instance exists. The second check
        // inside the lock stops a thread that waited on the lock from creating another instance.
        if (sInstance == null)
        {
            synchronized (AffiliateManager.class)
            {
                if (sInstance == null)
                    sInstance = new AffiliateManager();
            }
        }

        return sInstance;
    }

    /**
     * AppConfig is read only while the cache is null, so a stored affiliate is loaded once. If the
     * load returns null, every later call reads AppConfig again.
     */
    public final Affiliate getSignedInAffiliate(Context context)
    {
        if (mSignedInAffiliate == null)
            mSignedInAffiliate = AppConfig.loadSignedInAffiliate(context);

        return mSignedInAffiliate;
    }

    /**
     * The listener gets exactly one onComplete. It gets false at once when there is no affiliate
     * or no logout link, false when the logout request fails, and the response value otherwise.
     */
    public final void logout(final Context context, final LogoutCallback listener)
    {
        if (getSignedInAffiliate(context) != null)
        {
            // This is the second call in this method, and it returns the value the null check
            // above just cached.
            String logoutUrl = getSignedInAffiliate(context).getLinksHref(RelEnum.LOGOUT);
            if (logoutUrl != null)
            {
                logoutUrl = AuthManager.getInstance().buildAuthUrl(logoutUrl);
                String.format("logoutSignedInAffiliate(%s)", logoutUrl);
                Logger.debug();
                NetworkQueue.getInstance().add(ApiRequests.logoutAffiliate(context, logoutUrl, new Response.Listener<Boolean>()
                {
                    @Override
                    public final void onResponse(Boolean response)
                    {
                        String.format("logoutSignedInAffiliate.onResponse(%s)", response.toString());
                        Logger.debug();
                        // The cache is cleared on any answer, true or false, so the next
                        // getSignedInAffiliate reloads from AppConfig. The auth sign-out happens
                        // only when the response is true.
                        mSignedInAffiliate = null;
                        if (response)
                            AuthManager.getInstance().signOut(context);

                        listener.onComplete(response);
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public final void onErrorResponse(VolleyError error)
                    {
                        Logger.error();
                        listener.onComplete(false);
                    }
                }));
            }

            else listener.onComplete(false);
        }

        else listener.onComplete(false);
    }
}

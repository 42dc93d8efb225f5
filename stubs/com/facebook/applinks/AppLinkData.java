// Stand-in for the Facebook SDK (an ad and analytics service's client): no server, no deferred link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class AppLinkData
{
    private static AppLinkData deferred;

    private final Uri targetUri;
    private final String ref, promotionCode;
    private final Bundle argumentBundle, refererData;

    public interface CompletionHandler { void onDeferredAppLinkDataFetched(AppLinkData appLinkData); }

    public AppLinkData(Uri targetUri, String ref, String promotionCode, Bundle argumentBundle, Bundle refererData)
    {
        this.targetUri = targetUri;
        this.ref = ref;
        this.promotionCode = promotionCode;
        this.argumentBundle = argumentBundle;
        this.refererData = refererData;
    }

    // For tests only.
    public static void setDeferredAppLinkData(AppLinkData appLinkData) { deferred = appLinkData; }

    /**
     * Calls the handler at once, on the caller's thread, with the stored link; the SDK fetches the
     * link from its server in the background.
     */
    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler)
    {
        Log.i("Facebook", "fetchDeferredAppLinkData");
        completionHandler.onDeferredAppLinkDataFetched(deferred);
    }

    public Uri getTargetUri() { return targetUri; }
    public String getRef() { return ref; }
    public String getPromotionCode() { return promotionCode; }
    public Bundle getArgumentBundle() { return argumentBundle; }
    public Bundle getRefererData() { return refererData; }
}

// Stand-in for the Facebook SDK (an ad and analytics service's client): each call is logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk
{
    public static void sdkInitialize(Context context) { Log.i("Facebook", "sdkInitialize"); }
    public static void setAutoLogAppEventsEnabled(boolean flag) { Log.i("Facebook", "setAutoLogAppEventsEnabled " + flag); }
    public static void setAdvertiserIDCollectionEnabled(boolean flag) { Log.i("Facebook", "setAdvertiserIDCollectionEnabled " + flag); }
    public static void setLimitEventAndDataUsage(Context context, boolean limit) { Log.i("Facebook", "setLimitEventAndDataUsage " + limit); }
}

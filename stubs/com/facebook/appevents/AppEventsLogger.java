// Stand-in for the Facebook SDK (an ad and analytics service's client): each call is logged.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Each method only writes to the Android log, whereas the SDK's logger records app events and
 * sends them on.
 */
public class AppEventsLogger
{
    public static AppEventsLogger newLogger(Context context) { Log.i("Facebook", "newLogger"); return new AppEventsLogger(); }
    public void logEvent(String eventName) { Log.i("Facebook", "logEvent " + eventName); }
    public void logEvent(String eventName, double valueToSum) { Log.i("Facebook", "logEvent " + eventName + " " + valueToSum); }
    public void logEvent(String eventName, Bundle parameters) { Log.i("Facebook", "logEvent " + eventName + " " + parameters); }
    public void logEvent(String eventName, double valueToSum, Bundle parameters) { Log.i("Facebook", "logEvent " + eventName + " " + valueToSum + " " + parameters); }
    public void logPurchase(BigDecimal purchaseAmount, Currency currency) { Log.i("Facebook", "logPurchase " + purchaseAmount + " " + currency); }
    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) { Log.i("Facebook", "logPurchase " + purchaseAmount + " " + currency + " " + parameters); }
}

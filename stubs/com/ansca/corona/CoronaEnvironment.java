// Stand-in for Corona's CoronaEnvironment (the host engine); no job needs the listeners called.
package com.ansca.corona;

import android.content.Context;

public class CoronaEnvironment
{
    static CoronaActivity activity;

    public static void addRuntimeListener(CoronaRuntimeListener listener) {}
    public static Context getApplicationContext() { return activity.getApplicationContext(); }
    public static CoronaActivity getCoronaActivity() { return activity; }
}

// Stand-in for Corona's CoronaRuntimeTaskDispatcher (the host engine): the main looper is the Lua thread.
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

public class CoronaRuntimeTaskDispatcher
{
    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(CoronaRuntime runtime) { this.runtime = runtime; }

    public void send(CoronaRuntimeTask task) { new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime)); }
}

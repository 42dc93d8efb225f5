// Stand-in for Corona's CoronaActivity (the host engine): the current activity, owning one runtime.
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;

public class CoronaActivity extends Activity
{
    private CoronaRuntime runtime;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        CoronaEnvironment.activity = this;
        runtime = new CoronaRuntime();
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() { return new CoronaRuntimeTaskDispatcher(runtime); }
}

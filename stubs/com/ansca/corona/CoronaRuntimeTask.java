// Stand-in for Corona's CoronaRuntimeTask (the host engine).
package com.ansca.corona;

public interface CoronaRuntimeTask
{
    void executeUsing(CoronaRuntime runtime);
}

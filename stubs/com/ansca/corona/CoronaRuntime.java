// Stand-in for Corona's CoronaRuntime (the host engine): require "plugin.x" calls plugin.x.LuaLoader.
package com.ansca.corona;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

public class CoronaRuntime
{
    private final LuaState luaState = new LuaState();

    CoronaRuntime()
    {
        luaState.load("table.insert(package.searchers, ...)", "=corona");
        luaState.pushJavaFunction(L ->
        {
            try
            {
                L.pushJavaFunction((JavaFunction)Class.forName(L.toString(1) + ".LuaLoader").getDeclaredConstructor().newInstance());
                return 1;
            }
            catch (ReflectiveOperationException e) { return 0; }
        });
        luaState.call(1, 0);
    }

    public LuaState getLuaState() { return luaState; }
}

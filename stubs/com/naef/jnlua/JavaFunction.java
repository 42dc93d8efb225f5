// Stand-in for JNLua's JavaFunction (no registry serves JNLua).
package com.naef.jnlua;

public interface JavaFunction
{
    int invoke(LuaState L);
}

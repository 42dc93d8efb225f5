// Stand-in for JNLua's NamedJavaFunction (no registry serves JNLua).
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction
{
    String getName();
}

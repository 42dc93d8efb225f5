// Stand-in for JNLua's LuaState (no registry serves JNLua), handing the Lua work on to LuaJ.
package com.naef.jnlua;

import java.util.ArrayList;
import java.util.List;

import org.luaj.vm2.*;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.*;

public class LuaState
{
    public static final int REGISTRYINDEX = -1001000;

    private final Globals globals;
    private final LuaTable registry;
    private final List<LuaValue> stack = new ArrayList<LuaValue>();

    public LuaState() { this(JsePlatform.standardGlobals(), new LuaTable()); }

    private LuaState(Globals globals, LuaTable registry)
    {
        this.globals = globals;
        this.registry = registry;
    }

    private LuaValue get(int index)
    {
        int i = index < 0 ? stack.size() + index : index - 1;
        return index == REGISTRYINDEX ? registry : i >= 0 && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    private List<LuaValue> top(int count) { return stack.subList(stack.size() - count, stack.size()); }
    private LuaValue pop() { return stack.remove(stack.size() - 1); }

    public int getTop() { return stack.size(); }
    public void pop(int count) { top(count).clear(); }
    public String typeName(int index) { return get(index).typename(); }
    public boolean isBoolean(int index) { return get(index).isboolean(); }
    public boolean isTable(int index) { return get(index).istable(); }
    public boolean toBoolean(int index) { return get(index).toboolean(); }
    public double toNumber(int index) { return get(index).todouble(); }
    public String toString(int index) { return get(index).isstring() ? get(index).tojstring() : null; }

    public void pushNil() { stack.add(LuaValue.NIL); }
    public void pushJavaObject(Object object) { stack.add(CoerceJavaToLua.coerce(object)); }
    public void pushJavaFunction(JavaFunction function) { stack.add(wrap(function)); }
    public void newTable() { stack.add(new LuaTable()); }
    public void rawGet(int index, int key) { stack.add(get(index).rawget(key)); }
    public void unref(int index, int reference) { get(index).rawset(reference, LuaValue.NIL); }
    public void load(String chunk, String chunkName) { stack.add(globals.load(chunk, chunkName)); }

    public void setField(int index, String key)
    {
        LuaValue table = get(index);
        table.set(key, pop());
    }

    public boolean next(int index)
    {
        LuaValue table = get(index);
        Varargs entry = table.next(pop());
        if (entry.arg1().isnil()) { return false; }
        stack.add(entry.arg1());
        stack.add(entry.arg(2));
        return true;
    }

    /**
     * Uses the table's length plus one as the new reference, whereas Lua's luaL_ref reuses
     * released references from a free list. A nil value is stored here too, while luaL_ref returns
     * LUA_REFNIL for nil.
     */
    public int ref(int index)
    {
        LuaValue table = get(index);
        int reference = table.length() + 1;
        table.rawset(reference, pop());
        return reference;
    }

    public void register(String moduleName, NamedJavaFunction[] functions)
    {
        LuaTable module = new LuaTable();
        for (NamedJavaFunction function : functions) { module.set(function.getName(), wrap(function)); }
        globals.get("package").get("loaded").set(moduleName, module);
        stack.add(module);
    }

    public void call(int argCount, int returnCount)
    {
        LuaValue[] args = top(argCount).toArray(new LuaValue[0]);
        pop(argCount);
        Varargs results = pop().invoke(args);
        for (int i = 1; i <= returnCount; i++) { stack.add(results.arg(i)); }
    }

    // Called with a new LuaState holding the arguments; a Java exception becomes a Lua error.
    private LuaValue wrap(final JavaFunction function)
    {
        return new VarArgFunction()
        {
            @Override
            public Varargs invoke(Varargs args)
            {
                LuaState L = new LuaState(globals, registry);
                for (int i = 1; i <= args.narg(); i++) { L.stack.add(args.arg(i)); }
                try { return LuaValue.varargsOf(L.top(function.invoke(L)).toArray(new LuaValue[0])); }
                catch (LuaError e) { throw e; }
                catch (RuntimeException e) { throw new LuaError(e.toString()); }
            }
        };
    }
}

/*
 * Helpers for Java code that Lua calls: a log tag, argument-count checks and event Hashtables.
 * dispatchEvent queues a listener call on the runtime's thread, with the event copied into a new
 * Lua table.
 */
package plugin.spiralcode.facebook;

import android.util.Log;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.naef.jnlua.LuaState;

import java.util.Hashtable;
import java.util.Map;

public class Utils
{
    private static String tag = "Corona";

    public static void setTag(String newTag) { tag = newTag; }
    public static void log(String message) { Log.i(tag, message); }
    public static void checkArgCount(LuaState L, int count) { checkArgCount(L, count, count); }

    // Thrown in a function that Lua calls, the exception becomes a Lua error.
    public static void checkArgCount(LuaState L, int min, int max)
    {
        // For example, min 0 and max 1 with two arguments throws "Expected 0 to 1 arguments, got
        // 2".
        if (L.getTop() < min || L.getTop() > max)
        {
            throw new IllegalArgumentException("Expected " + min + " to " + max + " arguments, got " + L.getTop());
        }
    }

    public static Hashtable<Object, Object> newEvent(String name)
    {
        Hashtable<Object, Object> event = new Hashtable<Object, Object>();
        event.put("name", name);
        return event;
    }

    // Hashtable takes no null value.
    public static void put(Hashtable<Object, Object> table, Object key, Object value)
    {
        // A null value leaves the key absent, so Lua sees that field as nil.
        if (value != null) { table.put(key, value); }
    }

    // Calls the listener (a registry reference; -1 for none) with the event, later, on the Lua thread.
    public static void dispatchEvent(Integer listener, Hashtable<Object, Object> event, boolean deleteRef)
    {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // Without an activity the event is dropped, and the reference stays registered even when
        // deleteRef is set.
        if (listener == -1 || activity == null) { return; }

        activity.getRuntimeTaskDispatcher().send(runtime ->
        {
            LuaState L = runtime.getLuaState();
            // Pushes the listener, then the event table, which call(1, 0) passes as its one
            // argument.
            L.rawGet(LuaState.REGISTRYINDEX, listener);
            L.newTable();
            for (Map.Entry<Object, Object> entry : event.entrySet())
            {
                L.pushJavaObject(entry.getValue());
                // setField pops the value, which leaves the table at -2 again for the next entry.
                L.setField(-2, entry.getKey().toString());
            }
            L.call(1, 0);
            // Releases the reference after the call, for a listener that is used only once.
            if (deleteRef) { L.unref(LuaState.REGISTRYINDEX, listener); }
        });
    }
}

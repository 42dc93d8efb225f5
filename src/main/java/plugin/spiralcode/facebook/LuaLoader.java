/*
 * Connects a Lua runtime to the Facebook Android SDK for app event logging and deferred app links.
 * When Lua loads the library, invoke registers five named functions under the name passed in, and
 * each wrapper class forwards to a method of this same loader instance, so all of them share
 * is_initialized and logger. init must have succeeded, with a live activity, before logEvent,
 * logPurchase and setLimitEventAndDataUsage do anything; until then those calls only log a message
 * and return. getDeferredAppLinkData does not check initialization and reports its result later
 * through a Lua listener. Table arguments are checked against a LuaUtils.Scheme before any field
 * is read.
 */
package plugin.spiralcode.facebook;

import android.net.Uri;
import android.os.Bundle;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;
import java.util.Map;

public class LuaLoader implements JavaFunction, CoronaRuntimeListener
{
    /**
     * Becomes true only in init, in the same step that creates logger, so a true flag means logger
     * is usable.
     */
    private boolean is_initialized = false;
    private int lua_listener = -1;
    /**
     * Null until init runs with an activity present; after that it is created once and reused by
     * every logging call.
     */
    private AppEventsLogger logger;

    public LuaLoader()
    {
	    // Registers for runtime lifecycle callbacks, though every callback below has an empty
	    // body.
	    CoronaEnvironment.addRuntimeListener(this);
    }

    @Override
    public int invoke(LuaState L) 
    {
        NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
            new InitWrapper(),
            new GetDeferredAppLinkDataWrapper(),
            new LogEventWrapper(),
            new LogPurchaseWrapper(),
            new SetLimitEventAndDataUsageWrapper()
	    };

	    // The first Lua argument is the module name; it becomes both the name of the registered
	    // Lua table and the log tag.
	    String libName = L.toString(1);
	    L.register(libName, luaFunctions);
        Utils.setTag(libName);

        // Returns one value, the library table that register leaves on the Lua stack, so require
        // hands that table to the script.
        return 1;
    }

    private boolean check_is_initialized()
    {
        if (is_initialized == true)
        {
            return true;
        }
        else
        {
            Utils.log("The plugin is not initialized.");
            return false;
        }
    }

    public int init(LuaState L)
    {
        Utils.log("init");

        // Accepts zero or one argument; with no options table, the SDK flags below are not
        // touched.
        Utils.checkArgCount(L, 0, 1);

        if (L.isTable(1))
        {
            LuaUtils.Scheme scheme = new LuaUtils.Scheme();
            scheme.bool("autoLogAppEvents").bool("advertiserIdCollection");

            LuaUtils.Table parsed = new LuaUtils.Table(L, 1).parse(scheme);

            // A key that is missing from the options table defaults to false, so both features
            // stay off unless they are asked for.
            boolean autoLogAppEvents = parsed.getBoolean("autoLogAppEvents", false);
            boolean advertiserIdCollection = parsed.getBoolean("advertiserIdCollection", false);

            FacebookSdk.sdkInitialize(CoronaEnvironment.getApplicationContext());
            FacebookSdk.setAutoLogAppEventsEnabled(autoLogAppEvents);
            FacebookSdk.setAdvertiserIDCollectionEnabled(advertiserIdCollection);
        }

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        // With no activity, init returns before setting the flag, so later logging calls stay
        // gated and init can be called again.
        if (activity == null) { return 0; }

        // Repeat calls keep the existing logger, but a repeat call that passes a table still
        // reapplies the SDK flags above.
        if (is_initialized == false)
        {
            logger = AppEventsLogger.newLogger(activity);
            is_initialized = true;
        }

        return 0;
    }

    public int getDeferredAppLinkData(LuaState L)
    {
        Utils.checkArgCount(L, 1);

        LuaUtils.Scheme scheme = new LuaUtils.Scheme();
        scheme.listener("listener");

        LuaUtils.Table parsed = new LuaUtils.Table(L, 1).parse(scheme);
        // The listener reference defaults to -1 when absent; it is final so the anonymous handler
        // can capture it.
        final Integer listener = parsed.getListener("listener", -1);

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) { return 0; }

        // The fetch is asynchronous: this Lua function returns 0 at once, and the outcome arrives
        // later as a "fbapplink" event sent to the listener.
        AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler()
        {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
            {
                Hashtable<Object,Object> p = Utils.newEvent("fbapplink");

                // A null result is reported as isError true with no other fields.
                if (appLinkData != null)
                {
                    Utils.put(p, "promotionCode", appLinkData.getPromotionCode());
                    Utils.put(p, "ref", appLinkData.getRef());

                    Uri url = appLinkData.getTargetUri();
                    if (url != null)
                    {
                        // Optional fields are added only when present. Bundles are sent as their
                        // toString text, so Lua receives a string, not a table.
                        p.put("url", url.toString());
                    }

                    Bundle argument = appLinkData.getArgumentBundle();
                    if (argument != null)
                    {
                        p.put("argument", argument.toString());
                    }

                    Bundle referer = appLinkData.getRefererData();
                    if (referer != null)
                    {
                        p.put("referer", referer.toString());
                    }

                    p.put("isError", false);
                }
                else
                {
                    p.put("isError", true);
                }

                Utils.dispatchEvent(listener, p, true);
            }
        });

        return 0;
    }

    public int logEvent(LuaState L)
    {
        Utils.checkArgCount(L, 1);

        if (check_is_initialized() == false) { return 0; }

        LuaUtils.Scheme scheme = new LuaUtils.Scheme();
        scheme.string("name");
        scheme.number("value");
        scheme.table("params");
        // "params.*" lets param entries hold any Lua type; the conversion below decides which ones
        // survive.
        scheme.any("params.*");

        LuaUtils.Table parsed = new LuaUtils.Table(L, 1).parse(scheme);
        String name = parsed.getStringNotNull("name");
        Double valueToSum = parsed.getDouble("value");
        Hashtable<Object, Object> params = parsed.getTable("params");

        // String values are kept as they are. Numbers arrive as Double and are truncated to int,
        // so 3.7 becomes 3. Booleans, tables and other types are dropped. Keys are cast to String,
        // so params must be keyed by strings.
        Bundle bundle = new Bundle();
        if (params != null)
        {
            for (Map.Entry<Object, Object> entry : params.entrySet())
            {
                Object value = entry.getValue();
                if (value instanceof String)
                {
                    bundle.putString((String)entry.getKey(), (String)value);
                }
                else if (value instanceof Double)
                {
                    bundle.putInt((String)entry.getKey(), ((Double)value).intValue());
                }
            }
        }

        // The SDK overload is chosen by whether params and value are present. For example,
        // {name="level", value=5} calls logEvent(name, 5.0). An empty params table still takes the
        // bundle overload.
        if (params != null)
        {
            if (valueToSum != null)
            {
                logger.logEvent(name, valueToSum, bundle);
            }
            else
            {
                logger.logEvent(name, bundle);
            }
        }
        else
        {
            if (valueToSum != null)
            {
                logger.logEvent(name, valueToSum);
            }
            else
            {
                logger.logEvent(name);
            }
        }

        return 0;
    }

    public int logPurchase(LuaState L)
    {
        Utils.checkArgCount(L, 1);

        if (check_is_initialized() == false) { return 0; }

        LuaUtils.Scheme scheme = new LuaUtils.Scheme();
        scheme.number("value");
        scheme.string("currency");
        scheme.table("params");
        scheme.any("params.*");

        LuaUtils.Table parsed = new LuaUtils.Table(L, 1).parse(scheme);
        // Both value and currency are required. Currency.getInstance throws
        // IllegalArgumentException for a code that is not a valid ISO 4217 code.
        Double purchase_amount = parsed.getDoubleNotNull("value");
        String currency = parsed.getStringNotNull("currency");
        Hashtable<Object, Object> params = parsed.getTable("params");

        // Param handling matches logEvent: strings are kept, numbers are truncated to int, and
        // every other type is dropped.
        Bundle bundle = new Bundle();
        if (params != null)
        {
            for (Map.Entry<Object, Object> entry : params.entrySet())
            {
                Object value = entry.getValue();
                if (value instanceof String)
                {
                    bundle.putString((String)entry.getKey(), (String)value);
                }
                else if (value instanceof Double)
                {
                    bundle.putInt((String)entry.getKey(), ((Double)value).intValue());
                }
            }
        }

        if (params != null)
        {
            // BigDecimal.valueOf uses the double's shortest decimal form, so 0.99 is logged as
            // 0.99 rather than its binary expansion.
            logger.logPurchase(BigDecimal.valueOf(purchase_amount), Currency.getInstance(currency), bundle);
        }
        else
        {
            logger.logPurchase(BigDecimal.valueOf(purchase_amount), Currency.getInstance(currency));
        }

        return 0;
    }

    public int setLimitEventAndDataUsage(LuaState L)
    {
        // Exactly one argument is required, but any value that is not a boolean, including nil, is
        // treated as false.
        Utils.checkArgCount(L, 1);

        if (check_is_initialized() == false) { return 0; }

        boolean limit = false;
        if (L.isBoolean(1))
        {
            limit = L.toBoolean(1);
        }

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) { return 0; }

        // The current activity is passed as the context for the SDK setting.
        FacebookSdk.setLimitEventAndDataUsage(activity, limit);

        return 0;
    }

    /**
     * The lifecycle hooks do nothing, so logger and is_initialized persist until this loader
     * instance is discarded.
     */
    @Override
    public void onLoaded(CoronaRuntime runtime) {}
    @Override
    public void onStarted(CoronaRuntime runtime) {}
    @Override
    public void onSuspended(CoronaRuntime runtime) {}
    @Override
    public void onResumed(CoronaRuntime runtime) {}
    @Override
    public void onExiting(CoronaRuntime runtime) {}

    /**
     * NamedJavaFunction impl
     */

    private class InitWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            // This string is the field name under the library table that Lua scripts call; the
            // other wrappers follow the same pattern.
            return "init";
        }

        @Override
        public int invoke(LuaState L)
        {
            // Forwards the same LuaState, so arguments and return count come directly from init.
            return init(L);
        }
    }

    private class GetDeferredAppLinkDataWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "getDeferredAppLinkData";
        }

        @Override
        public int invoke(LuaState L)
        {
            return getDeferredAppLinkData(L);
        }
    }

    private class LogEventWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "logEvent";
        }

        @Override
        public int invoke(LuaState L)
        {
            return logEvent(L);
        }
    }

    private class LogPurchaseWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "logPurchase";
        }

        @Override
        public int invoke(LuaState L)
        {
            return logPurchase(L);
        }
    }

    private class SetLimitEventAndDataUsageWrapper implements NamedJavaFunction
    {
        @Override
        public String getName()
        {
            return "setLimitEventAndDataUsage";
        }

        @Override
        public int invoke(LuaState L)
        {
            return setLimitEventAndDataUsage(L);
        }
    }
}

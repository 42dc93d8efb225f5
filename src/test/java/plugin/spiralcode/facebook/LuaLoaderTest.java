/*
 * Drives the plugin from Lua on the stub Corona runtime under Robolectric and checks which calls
 * reach the stub Facebook SDK, which logs each one. run queues a chunk that requires the plugin
 * into fb and then runs the given Lua. It idles the main looper so that task and any event
 * dispatches run, then returns the logged messages joined with "|". Lua asserts check what the log
 * does not show.
 */
package plugin.spiralcode.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.facebook.applinks.AppLinkData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LuaLoaderTest
{
    /**
     * onCreate sets the current activity and creates a new runtime, so each test starts with a
     * fresh Lua state.
     */
    @Before
    public void start() { Robolectric.buildActivity(CoronaActivity.class).setup(); }

    // Runs Lua as a Corona app does; gives what the SDK stand-in logged.
    static String run(String lua)
    {
        CoronaEnvironment.getCoronaActivity().getRuntimeTaskDispatcher().send(runtime ->
        {
            runtime.getLuaState().load("fb = require 'plugin.spiralcode.facebook' " + lua, "=test");
            runtime.getLuaState().call(0, 0);
        });
        // send only posts to the main looper, so nothing runs until idle.
        shadowOf(Looper.getMainLooper()).idle();
        // Includes messages from earlier run calls in the same test.
        return ShadowLog.getLogsForTag("Facebook").stream().map(item -> item.msg).collect(Collectors.joining("|"));
    }

    @Test
    public void requireGivesFiveFunctions()
    {
        run("local n = 0 for _, f in pairs(fb) do assert(type(f) == 'function') n = n + 1 end assert(n == 5)");
    }

    @Test
    public void init()
    {
        // The second init adds no log line, so only the first call reaches the SDK.
        assertEquals("sdkInitialize|setAutoLogAppEventsEnabled true|setAdvertiserIDCollectionEnabled false|newLogger",
            run("fb.init({ autoLogAppEvents = true }) fb.init()"));
    }

    @Test
    public void logEvent()
    {
        // value 1 is logged as 1.0. The boolean param b is dropped, which leaves c with an empty
        // Bundle, and n = 2.9 arrives as 2, truncated rather than rounded.
        assertEquals("newLogger|logEvent a|logEvent b 2.5|logEvent c Bundle[{}]|logEvent d 1.0 Bundle[{n=2, s=x}]",
            run("fb.init() fb.logEvent({ name = 'a' }) fb.logEvent({ name = 'b', value = 2.5 }) fb.logEvent({ name = 'c', params = { b = true } })"
                + " fb.logEvent({ name = 'd', value = 1, params = { n = 2.9, s = 'x' } })"));
    }

    @Test
    public void logPurchase()
    {
        assertEquals("newLogger|logPurchase 0.1 EUR|logPurchase 3.0 USD Bundle[{s=x}]",
            run("fb.init() fb.logPurchase({ value = 0.1, currency = 'EUR' }) fb.logPurchase({ value = 3, currency = 'USD', params = { s = 'x' } })"));
    }

    @Test
    public void setLimitEventAndDataUsage()
    {
        // The string 'yes' is not rejected; it is sent as false.
        assertEquals("newLogger|setLimitEventAndDataUsage true|setLimitEventAndDataUsage false|setLimitEventAndDataUsage false",
            run("fb.init() fb.setLimitEventAndDataUsage(true) fb.setLimitEventAndDataUsage(false) fb.setLimitEventAndDataUsage('yes')"));
    }

    @Test
    public void getDeferredAppLinkData()
    {
        // The listener is called from a queued task, so got is still empty while this chunk runs.
        run("got = {} function f(e) got[#got + 1] = e end fb.getDeferredAppLinkData({ listener = f }) assert(#got == 0)");
        AppLinkData.setDeferredAppLinkData(new AppLinkData(Uri.parse("app://a"), "r", "P", null, null));
        run("fb.getDeferredAppLinkData({ listener = f })");
        // The field is static, so it is cleared here to keep the link out of later tests.
        AppLinkData.setDeferredAppLinkData(null);
        // The null link gives an error event with no url. The second event carries the link's
        // fields, and no argument because its argumentBundle was null.
        run("local a, b = got[1], got[2] assert(a.name == 'fbapplink' and a.isError and not a.url and not b.isError and b.url == 'app://a'"
            + " and b.ref == 'r' and b.promotionCode == 'P' and not b.argument)");
    }

    @Test
    public void nothingIsSentBeforeInitOrWithBadArguments()
    {
        // None of the calls before init reach the SDK. fails asserts that pcall fails with text
        // found literally in the message, so after init only newLogger is logged.
        assertEquals("newLogger", run("fb.logEvent({ name = 'a' }) fb.logPurchase({ value = 1, currency = 'USD' }) fb.setLimitEventAndDataUsage(true)"
            + " fb.init() function fails(text, ...) local ok, e = pcall(...) assert(not ok and e:find(text, 1, true), e) end"
            + " fails('arguments', fb.init, {}, {}) fails('\"name\"', fb.logEvent, {}) fails('\"name\"', fb.logEvent, { name = 5 })"
            + " fails('\"value\"', fb.logPurchase, { value = '1', currency = 'USD' }) fails('dollars', fb.logPurchase, { value = 1, currency = 'dollars' })"));
    }

    // Does the host's part for example/main.lua, run only by name (README.md).
    @RunWith(RobolectricTestRunner.class)
    public static class Example
    {
        @Test
        public void runMainLua() throws Exception
        {
            Robolectric.buildActivity(CoronaActivity.class).setup();
            // The path is relative to the working directory, so this test must run from the
            // project root.
            run(Files.readString(Path.of("example/main.lua")));
        }
    }
}

/*
 * Copies the fields of a Lua table on the JNLua stack into Java values, keeping only those that a
 * Scheme allows by dotted path and Lua type. Table.parse walks the table with next. It stores
 * booleans, numbers and strings as Java objects, nested tables as Hashtables and functions as
 * registry references. The getters read that map, so parse must run before any of them.
 */
package plugin.spiralcode.facebook;

import com.naef.jnlua.LuaState;

import java.util.Hashtable;

public class LuaUtils
{
    // Each field path with its Lua type; "params.*" names every field of "params".
    public static class Scheme extends Hashtable<String, String>
    {
        public Scheme bool(String path) { put(path, "boolean"); return this; }
        public Scheme number(String path) { put(path, "number"); return this; }
        public Scheme string(String path) { put(path, "string"); return this; }
        public Scheme table(String path) { put(path, "table"); return this; }
        public Scheme listener(String path) { put(path, "function"); return this; }
        public Scheme any(String path) { put(path, "any"); return this; }
    }

    // The fields that the scheme names: String, Double, Boolean, Hashtable or listener reference.
    public static class Table
    {
        private final LuaState L;
        /**
         * Must be an absolute stack index, because read pushes values above the table; after its
         * pushNil, -1 would name the nil rather than the table.
         */
        private final int index;
        private Hashtable<Object, Object> values;

        public Table(LuaState L, int index)
        {
            this.L = L;
            this.index = index;
        }

        public Table parse(Scheme scheme)
        {
            values = read(index, "", scheme);
            return this;
        }

        private Hashtable<Object, Object> read(int table, String prefix, Scheme scheme)
        {
            Hashtable<Object, Object> result = new Hashtable<Object, Object>();
            L.pushNil();
            while (L.next(table))
            {
                // A numeric key becomes a Double, so the first array element gets the path "1.0".
                // A key that is neither a number nor a string gives null, and the field is
                // dropped.
                Object key = L.typeName(-2).equals("number") ? (Object)L.toNumber(-2) : L.toString(-2);
                String path = prefix + key;
                // An exact path wins over the prefix's "*" entry. A path that matches neither
                // gives a null type, and the field is dropped.
                String type = scheme.containsKey(path) ? scheme.get(path) : scheme.get(prefix + "*");
                String actual = L.typeName(-1);
                if (key != null && (actual.equals(type) || "any".equals(type)))
                {
                    switch (actual)
                    {
                        case "boolean": result.put(key, L.toBoolean(-1)); break;
                        case "number": result.put(key, L.toNumber(-1)); break;
                        case "string": result.put(key, L.toString(-1)); break;
                        // The nested table is on top of the stack, so getTop gives its absolute
                        // index. The inner walk ends with the stack as it found it.
                        case "table": result.put(key, read(L.getTop(), path + ".", scheme)); break;
                        // continue skips the pop below, which would otherwise remove the key that
                        // next needs.
                        case "function": result.put(key, L.ref(LuaState.REGISTRYINDEX)); continue; // ref pops it
                    }
                }
                // Pops the value, also for dropped fields, and leaves the key on top for the next
                // call of next.
                L.pop(1);
            }
            return result;
        }

        public boolean getBoolean(String name, boolean defaultValue) { return (Boolean)values.getOrDefault(name, defaultValue); }
        /**
         * Returns the registry reference made by read, or the default; dispatchEvent treats -1 as
         * no listener.
         */
        public Integer getListener(String name, Integer defaultValue) { return (Integer)values.getOrDefault(name, defaultValue); }
        public Double getDouble(String name) { return (Double)values.get(name); }
        public Double getDoubleNotNull(String name) { return (Double)notNull(name, "number"); }
        public String getStringNotNull(String name) { return (String)notNull(name, "string"); }

        @SuppressWarnings("unchecked")
        public Hashtable<Object, Object> getTable(String name) { return (Hashtable<Object, Object>)values.get(name); }

        /**
         * Presence implies the type because read drops a mistyped field. For example, value = '1'
         * under number("value") makes this throw "Field "value" must be a number".
         */
        private Object notNull(String name, String type)
        {
            if (!values.containsKey(name)) { throw new IllegalArgumentException("Field \"" + name + "\" must be a " + type); }
            return values.get(name);
        }
    }
}

/*
 * The common base of every parsed remote config. It keeps the enabled flag and the JSON object
 * last read. readFrom records that object, resetDefaults clears both fields, and toString prints
 * the class name with the recorded JSON.
 */
package app.analysis;

import org.json.JSONObject;

/**
 * Base of every parsed remote config. Subclasses read their fields from the "datas" object of a
 * config (or from the whole config, for loaders that parse it themselves) and clear them again in
 * resetDefaults.
 */
public class AdResponse {

    /**
     * Mirrors the config's "enable" flag; ConfigWrapper copies it after a parse, and subclasses
     * that read the whole config set it themselves.
     */
    public boolean enabled;

    /**
     * The object this response was last read from, or null before a read and after a reset.
     */
    protected JSONObject source;

    /**
     * Reads the response from json. Declared generic in its exception so subclasses may throw
     * JSONException while callers of a subclass that declares none need not catch anything.
     */
    public <E extends Exception> void readFrom(JSONObject json) throws E {
        // The base only records the object. A subclass that overrides readFrom without calling
        // super leaves source, and so toString, on the earlier object.
        source = json;
    }

    /**
     * Back to the state of a response that was never read.
     */
    public void resetDefaults() {
        enabled = false;
        source = null;
    }

    @Override
    public String toString() {
        // For example, a subclass Foo read from {"a":1} prints Foo{"a":1}. An unread or reset one
        // prints Foo{}.
        return getClass().getSimpleName() + (source != null ? source.toString() : "{}");
    }
}

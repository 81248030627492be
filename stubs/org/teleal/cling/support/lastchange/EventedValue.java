/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   one changed state variable, named after its class. */
package org.teleal.cling.support.lastchange;

/**
 * Unlike Cling, where a channel value reports its channel through extra attributes, this stub puts
 * the channel on a plain getter.
 */
public abstract class EventedValue<V> {
    protected final V value;

    protected EventedValue(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    /** The audio channel of a per-channel value, else null. */
    public String getChannel() {
        return null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

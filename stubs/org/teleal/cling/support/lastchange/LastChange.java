/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   collects the state variables changed per instance, and fires them as one LastChange event. */
package org.teleal.cling.support.lastchange;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

public class LastChange {
    private final LastChangeParser parser;
    private final Map<UnsignedIntegerFourBytes, Map<String, EventedValue<?>>> pending = new LinkedHashMap<>();
    private String previousValue;

    public LastChange(LastChangeParser parser) {
        this.parser = parser;
    }

    /** Null values are skipped. */
    public synchronized void setEventedValue(UnsignedIntegerFourBytes instanceId, EventedValue<?>... values) {
        Map<String, EventedValue<?>> changes = pending.get(instanceId);
        if (changes == null) {
            changes = new LinkedHashMap<>();
            pending.put(instanceId, changes);
        }
        for (EventedValue<?> value : values) {
            if (value != null) {
                changes.put(value.getName(), value);
            }
        }
    }

    /** Sends the pending changes, if any, as the "LastChange" property, and starts over. */
    public synchronized void fire(PropertyChangeSupport support) {
        if (pending.isEmpty()) {
            return;
        }
        String value = toString();
        pending.clear();
        support.firePropertyChange("LastChange", previousValue, value);
        previousValue = value;
    }

    @Override
    public synchronized String toString() {
        return parser.generate(pending);
    }
}

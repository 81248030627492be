/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   writes the LastChange event document of a service's namespace. */
package org.teleal.cling.support.lastchange;

import android.text.TextUtils;

import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

import java.util.Map;

public abstract class LastChangeParser {
    protected abstract String getNamespace();

    /**
     * Writes the document by joining strings. Cling's parser builds it as DOM XML and can also
     * parse an event back, which this stub cannot.
     */
    public String generate(Map<UnsignedIntegerFourBytes, Map<String, EventedValue<?>>> changes) {
        StringBuilder sb = new StringBuilder("<Event xmlns=\"").append(getNamespace()).append("\">");
        for (Map.Entry<UnsignedIntegerFourBytes, Map<String, EventedValue<?>>> instance : changes.entrySet()) {
            sb.append("<InstanceID val=\"").append(instance.getKey()).append("\">");
            for (EventedValue<?> value : instance.getValue().values()) {
                sb.append('<').append(value.getName());
                if (value.getChannel() != null) {
                    sb.append(" channel=\"").append(value.getChannel()).append('"');
                }
                sb.append(" val=\"").append(TextUtils.htmlEncode(value.toString())).append("\"/>");
            }
            sb.append("</InstanceID>");
        }
        return sb.append("</Event>").toString();
    }
}

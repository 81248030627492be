/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served):
   a device's unique name, "uuid:" and an identifier. */
package org.teleal.cling.model.types;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UDN {
    private static final String PREFIX = "uuid:";
    private final String identifier;

    public UDN(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifierString() {
        return identifier;
    }

    /** "uuid:x" or "x". */
    public static UDN valueOf(String udn) {
        return new UDN(udn.startsWith(PREFIX) ? udn.substring(PREFIX.length()) : udn);
    }

    /** The same identifier on every call in this system for the same salt. */
    public static UDN uniqueSystemIdentifier(String salt) {
        String system = System.getProperty("java.vm.name") + System.getProperty("os.name") + android.os.Build.MODEL
                + android.os.Build.SERIAL;
        return new UDN(UUID.nameUUIDFromBytes((system + salt).getBytes(StandardCharsets.UTF_8)).toString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UDN && identifier.equals(((UDN) o).identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return PREFIX + identifier;
    }
}

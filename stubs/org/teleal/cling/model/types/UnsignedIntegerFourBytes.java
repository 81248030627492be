/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): an unsigned
   32-bit value. */
package org.teleal.cling.model.types;

public class UnsignedIntegerFourBytes extends UnsignedVariableInteger {
    public UnsignedIntegerFourBytes(long value) {
        super(value, 0xFFFFFFFFL);
    }

    public UnsignedIntegerFourBytes(String value) {
        // A leading minus throws here; Cling reads such a string as 0.
        this(Long.parseLong(value.trim()));
    }
}

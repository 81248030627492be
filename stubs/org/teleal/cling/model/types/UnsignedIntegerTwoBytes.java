/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): an unsigned
   16-bit value. */
package org.teleal.cling.model.types;

public class UnsignedIntegerTwoBytes extends UnsignedVariableInteger {
    public UnsignedIntegerTwoBytes(long value) {
        super(value, 0xFFFFL);
    }

    public UnsignedIntegerTwoBytes(String value) {
        // A leading minus throws here; Cling reads such a string as 0.
        this(Long.parseLong(value.trim()));
    }
}

/* Stand-in for the Cling UPnP library's class of the same name (Cling is not served): an unsigned
   value of a given size. */
package org.teleal.cling.model.types;

public abstract class UnsignedVariableInteger {
    private final Long value;

    protected UnsignedVariableInteger(long value, long max) {
        if (value < 0 || value > max) {
            throw new NumberFormatException("Value out of range: " + value);
        }
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && value.equals(((UnsignedVariableInteger) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}

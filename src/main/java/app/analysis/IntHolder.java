/*
 * Mutable int box, so one value can be shared and updated through a reference.
 */
package app.analysis;

public class IntHolder {
    public int value;

    public IntHolder(int v) {
        this.value = v;
    }
}

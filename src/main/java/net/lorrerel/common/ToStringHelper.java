/*
 * Accumulates name=value pairs after the object's simple class name and a bracket; toString adds
 * the closing bracket without storing it, so appends may continue. Appending x=1 then y=2 to a
 * Point gives Point[x=1, y=2].
 */
package net.lorrerel.common;

/**
 * Builds the text <code>SimpleClassName[name=value, name=value]</code> for an object's toString.
 */
public class ToStringHelper {

    private final StringBuilder text;
    private boolean first = true;

    public ToStringHelper(Object object) {
        text = new StringBuilder(object.getClass().getSimpleName()).append('[');
    }

    public ToStringHelper append(String name, Object value) {
        if (!first) {
            text.append(", ");
        }
        first = false;
        text.append(name).append('=').append(value);
        return this;
    }

    public String toString() {
        return text.toString() + ']';
    }
}

/*
 * Represents a non-negative length of time as whole milliseconds plus a sub-millisecond nanosecond
 * part, held together in one NanoTime. Instances come from the valueOf factories or from
 * createDuration, which measures the absolute distance between two Instants. Both constructors end
 * in validateObjectState, and deserialization runs it again. Equality, ordering and hashing all
 * defer to the wrapped NanoTime, which is transient and is written by hand as a long then an int.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An amount of time. This is an immutable object.
 */
public class Duration implements Comparable<Duration>, Serializable {

    /**
     * Defines the current version of the object's serial form. This field must be
     * updated if any changes to the object's serial form are made.
     */
    private static final long serialVersionUID = 2785202297311604886L;

    public static final Duration ZERO = new Duration(0, 0);
    public static final Duration SECOND = new Duration(1000, 0);
    /**
     * Each constant reads the one declared above it, and static fields initialize top to bottom,
     * so moving one above its source would dereference null during class initialization.
     */
    public static final Duration MINUTE = new Duration(60 * SECOND.getMillis(), 0);
    public static final Duration HOUR = new Duration(60 * MINUTE.getMillis(), 0);
    public static final Duration DAY = new Duration(24 * HOUR.getMillis(), 0);
    /**
     * A year is a fixed 365 days, which is 31,536,000,000 ms. DECADE, CENTURY and MILLENNIUM
     * multiply that figure, so none of them counts leap days.
     */
    public static final Duration YEAR = new Duration(365 * DAY.getMillis(), 0);
    public static final Duration DECADE = new Duration(10 * YEAR.getMillis(), 0);
    public static final Duration CENTURY = new Duration(100 * YEAR.getMillis(), 0);
    public static final Duration MILLENNIUM = new Duration(1000 * YEAR.getMillis(), 0);

    /**
     * This field is transient because writeObject and readObject carry its millis and nanos
     * explicitly.
     */
    private transient NanoTime duration;

    private Duration(long millis, int nanos) {
        this(new NanoTime(millis, nanos));
    }

    private Duration(NanoTime duration) {
        if (duration == null) {
            throw new NullPointerException("duration");
        }
        this.duration = duration;
        validateObjectState();
    }

    private void validateObjectState() {
        // NanoTime validates its own nanosecond range; a duration
        // additionally must not be negative.

        if (duration.getMillis() < 0) {
            throw new IllegalArgumentException("millis < 0: " + duration.getMillis());
        }
        // NanoTime already bounds the magnitude, so the added rule here is that nanos is not
        // negative; valueOf(0, -5) is rejected.
        if (duration.getNanos() < 0 || duration.getNanos() >= NanoTime.MAX_NANOS) {
            throw new IllegalArgumentException("nanos < 0 || manos >= MAX_NANOS: " + duration.getNanos());
        }
    }

    /**
     * This package-private accessor lets Instant do its arithmetic on the raw value.
     */
    NanoTime getNanoTime() {
        return duration;
    }

    //
    // Math
    //

    static Duration createDuration(Instant start, Instant end) {
        // Because dist takes an absolute value, argument order does not matter: starts of 1,500 ms
        // and 1,000 ms give 500 ms either way.
        if (start.equals(end)) {
            return ZERO;
        }
        return new Duration(start.getNanoTime().dist(end.getNanoTime()));
    }

    //
    // Factory Methods
    //

    /**
     * Constructs a duration object which represents the given number
     * of milliseconds.
     * @param millis The millis in this duration.
     * @return The duration.
     */
    public static Duration valueOf(long millis) {
        return valueOf(millis, 0);
    }

    public static Duration valueOf(long millis, int nanos) {
        // A zero request returns the shared ZERO instance instead of allocating a new one.
        if (millis == 0 && nanos == 0) {
            return ZERO;
        }
        return new Duration(millis, nanos);
    }

    //
    // Getter Methods
    //

    public long getMillis() {
        return duration.getMillis();
    }

    public int getNanos() {
        return duration.getNanos();
    }

    //
    // Object Method Overrides
    //

    public String toString() {
        return new ToStringHelper(this)
                .append("millis", getMillis())
                .append("nanos", getNanos())
                .toString();
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // The class must match exactly; a match then compares the millis and the nanos through
        // NanoTime.
        if (o.getClass() == Duration.class) {
            return compareTo((Duration) o) == 0;
        }
        return false;
    }

    public int hashCode() {
        return duration.hashCode();
    }


    //
    // Comparable Implementation Methods
    //

    public int compareTo(Duration o) {
        return duration.compareTo(o.duration);
    }

    //
    // Serialization Methods
    //

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default serialization writes no fields here, because the only field is transient. The
        // long and int written next must stay in the order readObject reads them.
        out.defaultWriteObject();
        duration.serialize(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        duration = NanoTime.deserialize(in);
        try {
            // Negative millis or nanos read from the stream are reported as
            // InvalidObjectException, with the original exception kept as the cause.
            validateObjectState();
        } catch (RuntimeException e) {
            InvalidObjectException ioe = new InvalidObjectException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }
}

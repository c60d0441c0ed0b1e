package net.lorrerel.common;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An immutable class that encapsulates an instant in space time.
 */
public class Instant implements Comparable<Instant>, Serializable {

    /**
     * Defines the current version of the object's serial form. This field must be
     * updated if any changes to the object's serial form are made.
     */
    private static final long serialVersionUID = -376345153567362689L;
    public static final Instant EPOCH = new Instant(0, 0);
    /**
     * Transient because writeObject and readObject write and read it by hand, as a long and then
     * an int.
     */
    private transient NanoTime time;

    private Instant(long millis, int nanos) {
        this(new NanoTime(millis, nanos));
    }

    private Instant(NanoTime time) {
        if (time == null) {
            throw new NullPointerException("time");
        }

        this.time = time;
        validateObjectState();
    }

    /**
     * Negative instants, before the epoch, are allowed, but millis and nanos must not have
     * opposite signs. Either may be zero.
     */
    private void validateObjectState() {
        // NanoTime validates its own nanosecond range; here only
        // the signs of millis and nanos are checked to agree.

        if (time.getMillis() < 0 && time.getNanos() > 0) {
            throw new IllegalArgumentException("nanos must be < 0 (millis=" + time.getMillis() + ", nanos=" + time.getNanos() + ")");
        }

        if (time.getMillis() > 0 && time.getNanos() < 0) {
            throw new IllegalArgumentException("nanos must be > 0 (millis=" + time.getMillis() + ", nanos=" + time.getNanos() + ")");
        }
    }

    NanoTime getNanoTime() {
        return time;
    }

    //
    // Factory Methods
    //

    public static Instant valueOf(Date date) {
        return valueOf(date.getTime(), 0);
    }

    /**
     * Returns an Instant representation of the given time.
     * @param millis The time as a long of the milliseconds since the
     * epoch.
     * @return The instant.
     */
    public static Instant valueOf(long millis) {
        return valueOf(millis, 0);
    }

    public static Instant valueOf(Timestamp timestamp) {
        // getTime already includes whole milliseconds, so only the sub-millisecond part of the
        // nanos is kept. For example, nanos 123,456,789 gives 456,789, with the .123 carried in
        // getTime. Before the epoch the nanos take the sign of the millis: millis -1,500 and
        // 100 nanos give millis -1,499 and nanos -999,900.
        long millis = timestamp.getTime();
        int nanos = timestamp.getNanos() % NanoTime.MAX_NANOS;
        if (millis < 0 && nanos > 0) {
            return valueOf(millis + 1, nanos - NanoTime.MAX_NANOS);
        }
        return valueOf(millis, nanos);
    }

    public static Instant valueOf(long millis, int nanos) {
        // Throws IllegalArgumentException if nanos is out of range or its sign disagrees with
        // millis.
        return new Instant(millis, nanos);
    }

    /**
     * Returns the Instant representation of the time at this exact moment in real time.
     * @return The current instant.
     */
    public static Instant now() {
        // Millisecond precision only: nanos is always 0.
        return valueOf(System.currentTimeMillis());
    }

    //
    // Math
    //

    public Instant add(Duration duration) {
        // Adding or subtracting ZERO returns this instance; that is allowed because instances are
        // immutable.
        if (duration.equals(Duration.ZERO)) {
            return this;
        }
        return new Instant(time.plus(duration.getNanoTime()));
    }

    public Instant subtract(Duration duration) {
        if (duration.equals(Duration.ZERO)) {
            return this;
        }
        return new Instant(time.minus(duration.getNanoTime()));
    }

    //
    // Object Conversion Methods
    //

    public Date toDate(Date retVal) {
        // Overwrites the caller's Date in place and returns it, so a Date can be reused without a
        // new allocation.
        retVal.setTime(getMillis());
        return retVal;
    }

    public Date toDate() {
        return new Date(getMillis());
    }

    public Timestamp toTimestamp() {
        final int MILLIS_PER_SECOND = 1000;
        final int NANOS_PER_MILLI = 1000000;
        // Negative nanos lie in the millisecond before getMillis, and so may the second.
        Timestamp timestamp = new Timestamp(getNanos() < 0 ? getMillis() - 1 : getMillis());
        // Timestamp nanos cover the whole fractional second. For example, millis 1,234 and nanos
        // 500 give 234 × 1,000,000 + 500 = 234,000,500. A negative fraction, before the epoch, is
        // counted from the second before: -500,000,000 becomes 500,000,000.
        int fraction = ((int) (getMillis() % MILLIS_PER_SECOND)) * NANOS_PER_MILLI + getNanos();
        timestamp.setNanos(fraction < 0 ? fraction + MILLIS_PER_SECOND * NANOS_PER_MILLI : fraction);
        return timestamp;
    }

    //
    // Getter Methods
    //
    /**
     * Returns the time in this instant as a long representing milliseconds
     * since January 1, 1970, 00:00:00 GMT.
     * @return The time as a long.
     */
    public long getMillis() {
        return time.getMillis();
    }

    public int getNanos() {
        return time.getNanos();
    }

    //
    // Object Method Overrides
    //

    public String toString() {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Locale.US
        // fixes the day and month names, the default time zone applies, and nanos are not shown.
        return new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS zzz yyyy", Locale.US).format(toDate());
    }


    public Duration duration(Instant end) {
        return Duration.createDuration(this, end);
    }

    public boolean after(Instant other) {
        return compareTo(other) > 0;
    }

    public boolean before(Instant other) {
        return compareTo(other) < 0;
    }

    /**
     * Tests this instant object for value equality with the given instant
     * object.
     * @param o The object to test for equality.
     * @return True if the two instants have the same time.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o == this) {
            return true;
        }
        // The exact class must match, so the test stays symmetric; equal millis and nanos mean
        // equal instants.
        if (o.getClass() == Instant.class) {
            return compareTo((Instant) o) == 0;
        }
        return false;
    }

    /**
     * Gets a hash code for this object.
     * @return The hash code.
     */
    public int hashCode() {
        return time.hashCode();
    }


    //
    // Comparable Implementation Methods
    //

    public int compareTo(Instant o) {
        return time.compareTo(o.time);
    }

    //
    // Serialization Methods
    //

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        time.serialize(out);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        time = NanoTime.deserialize(in);
        try {
            validateObjectState();
        } catch (RuntimeException e) {
            InvalidObjectException ioe = new InvalidObjectException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

}

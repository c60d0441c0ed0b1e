/*
 * Holds a signed time as milliseconds plus a signed sub-millisecond nanosecond remainder whose
 * magnitude stays below 1,000,000. Addition, subtraction and distance convert both operands to a
 * BigInteger nanosecond count, operate on that, and split the result back, so the intermediate
 * values cannot overflow. Values compare by millis and then by nanos. Duration and Instant wrap
 * this type and serialize it through serialize and deserialize.
 */
package net.lorrerel.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;

class NanoTime implements Comparable<NanoTime> {

    /**
     * This is the number of nanoseconds in one millisecond, and it serves as an exclusive bound on
     * the magnitude of nanos.
     */
    final static int MAX_NANOS = 1000000;
    final static BigInteger NANO_FACTOR = BigInteger.valueOf(MAX_NANOS);
    private final long millis;
    private final int nanos;

    public NanoTime(long millis, int nanos) {
        if (nanos >= MAX_NANOS || nanos <= -MAX_NANOS) {
            throw new IllegalArgumentException(nanos + " > " + (MAX_NANOS - 1) + " or < -" + (MAX_NANOS - 1));
        }
        this.millis = millis;
        this.nanos = nanos;
    }

    /**
     * Converts from the BigInteger representation to nanotime. The
     * BigInteger represents a nanosecond amount.
     * @param i The nanosecond value.
     */
    public NanoTime(BigInteger i) {
        // BigInteger.divide truncates toward zero, so the remainder takes the sign of the total;
        // -1,500,000 ns becomes millis -1 and nanos -500,000.
        BigInteger millis = i.divide(NANO_FACTOR);
        nanos = i.subtract(millis.multiply(NANO_FACTOR)).intValue();
        this.millis = millis.longValue();
        assert nanos < MAX_NANOS && nanos > -MAX_NANOS; // this should always be true
    }

    public long getMillis() {
        return millis;
    }

    public int getNanos() {
        return nanos;
    }

    //
    // Math
    //

    public NanoTime plus(NanoTime other) {
        return new NanoTime(toBigInteger().add(other.toBigInteger()));
    }

    public NanoTime minus(NanoTime other) {
        return new NanoTime(toBigInteger().subtract(other.toBigInteger()));
    }

    public NanoTime dist(NanoTime other) {
        return new NanoTime(toBigInteger().subtract(other.toBigInteger()).abs());
    }

    public BigInteger toBigInteger() {
        BigInteger i = BigInteger.valueOf(getMillis());
        i = i.multiply(NANO_FACTOR);
        i = i.add(BigInteger.valueOf(getNanos()));

        return i;
    }

    //
    // Object Method Overrides
    //

    @Override
    public int hashCode() {
        return (int) (getMillis() ^ (getMillis() >>> 32)) ^ getNanos();
    }

    //
    // Comparable Implementation Methods
    //

    public int compareTo(NanoTime other) {
        int dt = Long.compare(getMillis(), other.getMillis());
        if (dt != 0) {
            return dt;
        }

        // Both nanos lie strictly between -1,000,000 and 1,000,000, so their difference cannot
        // overflow an int.
        return getNanos() - other.getNanos();
    }

    // Serialization Methods //////////////////////////////////////

    public void serialize(ObjectOutputStream out) throws IOException {
        // The long-then-int order here must match the read order in deserialize.
        out.writeLong(getMillis());
        out.writeInt(getNanos());
    }


    public static NanoTime deserialize(ObjectInputStream in) throws IOException {
        long millis = in.readLong();
        int nanos = in.readInt();
        // The constructor throws IllegalArgumentException when a stream holds an out-of-range
        // nanos value.
        return new NanoTime(millis, nanos);
    }


}

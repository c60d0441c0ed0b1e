/*
 * Tests the package's Instant and Duration, which hold milliseconds plus a nanosecond part from
 * -999_999 to 999_999 that may not take the opposite sign to the milliseconds. Covers arithmetic
 * with carries, ordering, conversion to and from Date and java.sql.Timestamp on both sides of the
 * epoch, serialization, and rejected values.
 */
package net.lorrerel.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.sql.Timestamp;
import java.util.Date;
import org.junit.jupiter.api.Test;

class TimeValuesTest {

    @Test
    void addSubtractAndDurationBetween() {
        Instant a = Instant.valueOf(1000, 999_999);
        Duration d = Duration.valueOf(2500, 2);
        Instant b = a.add(d);
        // 999_999 + 2 nanoseconds carries one millisecond: 1000 + 2500 + 1 = 3501 ms, with 1 ns
        // left.
        assertEquals(Instant.valueOf(3501, 1), b);
        assertEquals(a, b.subtract(d));
        assertEquals(d, a.duration(b));
        // A duration is the distance between the two instants, the same whichever way it is asked
        // for.
        assertEquals(d, b.duration(a));
        assertEquals(Instant.valueOf(-500, -5), Instant.valueOf(1000).subtract(Duration.valueOf(1500, 5)));
    }

    @Test
    void compare() {
        assertTrue(Instant.valueOf(5, 1).before(Instant.valueOf(5, 2)));
        assertTrue(Instant.valueOf(6).after(Instant.valueOf(5, 999_999)));
        // Compares the two ends of the millisecond range, where comparing by subtraction would
        // overflow.
        assertTrue(Instant.valueOf(Long.MIN_VALUE).compareTo(Instant.valueOf(Long.MAX_VALUE)) < 0);
        assertTrue(Duration.HOUR.compareTo(Duration.MINUTE) > 0);
    }

    @Test
    void dateAndTimestampConversions() {
        Date date = new Date(1234);
        assertEquals(date, Instant.valueOf(date).toDate());
        Timestamp ts = Instant.valueOf(1234, 500).toTimestamp();
        assertEquals(1234, ts.getTime());
        // Timestamp nanos hold the whole fraction of the second: 234 ms and 500 ns give
        // 234_000_500.
        assertEquals(234_000_500, ts.getNanos());
        assertEquals(Instant.valueOf(1234, 500), Instant.valueOf(ts));
    }

    @Test
    void timestampsBeforeEpoch() {
        assertEquals(-1500, Instant.valueOf(-1500).toTimestamp().getTime());
        Timestamp ts = Instant.valueOf(-1000, -500).toTimestamp();
        // -1000 ms -500 ns is -1.0000005 s, which is -2 s plus 0.9999995 s, because Timestamp
        // nanos are never negative; getTime then gives -2000 + 999 = -1001.
        assertEquals(-1001, ts.getTime());
        assertEquals(999_999_500, ts.getNanos());
        assertEquals(999_999_995, Instant.valueOf(0, -5).toTimestamp().getNanos());
        ts = new Timestamp(-1500);
        ts.setNanos(500_000_100);
        // -2 s plus 0.5000001 s is -1.4999999 s, that is -1499 ms and -999_900 ns.
        assertEquals(Instant.valueOf(-1499, -999_900), Instant.valueOf(ts));
    }

    @Test
    void timestampRoundTrip() {
        for (Instant i : new Instant[] {Instant.valueOf(-1500), Instant.valueOf(-1000, -500),
                Instant.valueOf(0, -5), Instant.valueOf(-1, -999_999), Instant.EPOCH,
                Instant.valueOf(999, 1), Instant.valueOf(1_000_000_000_123L, 456)}) {
            assertEquals(i, Instant.valueOf(i.toTimestamp()), i::toString);
        }
    }

    @Test
    void serializationRoundTrip() throws Exception {
        Object[] values = {Instant.valueOf(-1000, -500), Duration.valueOf(2500, 700)};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(values);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertArrayEquals(values, (Object[]) in.readObject());
        }
    }

    @Test
    void invalidValuesRejected() {
        assertThrows(IllegalArgumentException.class, () -> Duration.valueOf(-1));
        assertThrows(IllegalArgumentException.class, () -> Duration.valueOf(1, -1));
        // A positive nanosecond part cannot go with negative milliseconds.
        assertThrows(IllegalArgumentException.class, () -> Instant.valueOf(-1, 5));
        assertThrows(IllegalArgumentException.class, () -> Instant.valueOf(0, 1_000_000));
    }
}

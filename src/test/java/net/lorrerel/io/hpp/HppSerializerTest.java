/*
 * Checks that the registry's serializers and HppInputStream agree. Each row of the table is
 * written with the serializer the registry returns for its class, and everything is read back in
 * the same order with readObject. Class objects need their id mapped to a class only while
 * reading. The Boolean serializer can write but not read, so the booleans are read back as the
 * shorts it wrote.
 */
package net.lorrerel.io.hpp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.URL;

import org.junit.jupiter.api.Test;

import net.lorrerel.io.hpp.HppInputStreamTest.Point;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

class HppSerializerTest {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void eachSerializerWritesWhatTheStreamReadsBack() throws Throwable {
        HppRegistry registry = new HppRegistry();
        // Made absolute, and with a space in the path, so that the file read back can be compared
        // with equals.
        File file = new File("some dir", "data.txt").getAbsoluteFile();
        Object[][] table = {
            {byte[].class, new byte[] {1, 2, 3}},
            {Short.class, (short) -2},
            {Integer.class, 70000},
            {Long.class, 1L << 40},
            {String.class, "Grüße"},
            {URL.class, new URL("http://example.com/a?b=c")},
            {PlatformFile.class, PlatformManager.fileFromLocalPath(file)},
            {HppClassObject.class, new Point(3, 4)},
            {Boolean.class, true},
            {Boolean.class, false}};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HppOutputStream out = new HppOutputStream(new DataOutputStream(bytes));
        for (Object[] row : table) {
            ((HppSerializer) registry.getSerializer((Class) row[0])).write(out, row[1]);
        }
        HppInputStream in = new HppInputStream(
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), registry);

        assertArrayEquals(new byte[] {1, 2, 3}, in.readObject(byte[].class));
        assertEquals((short) -2, in.readObject(Short.class));
        assertEquals(70000, in.readObject(Integer.class));
        assertEquals(1L << 40, in.readObject(Long.class));
        assertEquals("Grüße", in.readObject(String.class));
        assertEquals("http://example.com/a?b=c", in.readObject(URL.class).toString());
        assertEquals(file, in.readObject(PlatformFile.class).toFile());
        // The id mapping is set only around the read, since writing uses Point's own getClassId.
        HppInputStreamTest.withClassId(42, Point.class, () -> {
            Point p = (Point) in.readObject(HppClassObject.class);
            assertEquals(3, p.x);
            assertEquals(4, p.y);
        });
        // Reading through the Boolean serializer is unsupported. true was written as the short 1,
        // readable with an Object target, and false as 0.
        assertThrows(UnsupportedOperationException.class, () -> registry.getSerializer(Boolean.class).read(in));
        assertEquals((short) 1, in.readObject(Object.class));
        assertEquals(0, in.readShort());
    }
}

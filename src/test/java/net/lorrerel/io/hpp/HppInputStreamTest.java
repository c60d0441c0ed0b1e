/*
 * Tests HppInputStream by writing the exact wire layout by hand with a DataOutputStream into
 * memory and reading it back. Each value starts with a 16-bit type code; strings, URLs, files and
 * binary data follow it with a 32-bit byte length and the bytes. The helpers build that layout,
 * and withClassId maps a class id to a class through a system property. Tests cover the header
 * check and typed reads, code and length mismatches, UTF-8 decoding, and readObject choosing the
 * type from the code.
 */
package net.lorrerel.io.hpp;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import net.lorrerel.common.CommonsLocalization;

class HppInputStreamTest {

    /**
     * Prefix of the system property that maps a class id, appended as a decimal number, to a class
     * name for reading class objects.
     */
    static final String KEY = "net.lorrerel.io.hpp.HppClassObjectFactory.";

    /**
     * Minimal class object with id 42 whose body is two ints. It is public with a public
     * no-argument constructor because the stream builds it from its configured class name before
     * read fills in the fields.
     */
    public static class Point implements HppClassObject {
        int x, y;

        public Point() {
        }

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public long getClassId() {
            return 42;
        }

        public void read(DataInputStream in) throws IOException {
            x = in.readInt();
            y = in.readInt();
        }

        public void write(DataOutputStream out) throws IOException {
            out.writeInt(x);
            out.writeInt(y);
        }
    }

    interface Writes {
        void to(DataOutputStream out) throws IOException;
    }

    /**
     * Runs the writer into a byte buffer and wraps those bytes in an HppInputStream with a fresh
     * registry, so each test reads exactly what it wrote.
     */
    static HppInputStream stream(Writes w) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        w.to(new DataOutputStream(bytes));
        return new HppInputStream(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new HppRegistry());
    }

    /**
     * Writes a string-like value: type code, then the UTF-8 byte length rather than the character
     * count, then the bytes. For example, "Grüße €" has 7 characters but 11 bytes (ü and ß take 2
     * each, € takes 3).
     */
    static void str(DataOutputStream out, int code, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(code);
        out.writeInt(b.length);
        out.write(b);
    }

    /** Restores the class id property after the run. */
    static void withClassId(long id, Class<?> type, Executable run) throws Throwable {
        // The previous value is kept so that other tests using the same id are unaffected.
        String old = System.getProperty(KEY + id);
        System.setProperty(KEY + id, type.getName());
        try {
            run.run();
        } finally {
            // clearProperty is needed when no value existed before, because System.setProperty
            // rejects a null value.
            if (old == null) System.clearProperty(KEY + id);
            else System.setProperty(KEY + id, old);
        }
    }

    /**
     * Allows Throwable so that both assertion failures and IOExceptions pass out of the body
     * unchanged.
     */
    interface Executable {
        void run() throws Throwable;
    }

    @Test
    void readsHeaderThenTypedValues() throws IOException {
        HppInputStream in = stream(out -> {
            // Header: a magic short followed by a version short, both checked by readHeader.
            out.writeShort(0x544B);
            out.writeShort(0x100);
            out.writeShort(3); out.writeShort(-7);
            out.writeShort(4); out.writeInt(70000);
            out.writeShort(5); out.writeLong(1L << 40);
            str(out, 0x0002, "text");
            str(out, 0x0102, "http://h/p");
            str(out, 0x0202, "/a/b");
            // An empty string is still coded as type, zero length and no bytes, and must read back
            // as "" rather than null.
            str(out, 0x0002, "");
            // Binary data uses code 1, then length 2, then the two raw bytes.
            out.writeShort(1); out.writeInt(2); out.write(new byte[] {9, 8});
            // List header: the high byte 0x03 must equal the element code passed to
            // readListHeader, and the int after it is the count returned.
            out.writeShort(0x0306); out.writeInt(5);
        });
        in.readHeader();
        assertEquals(-7, in.readShort());
        assertEquals(70000, in.readInt());
        assertEquals(1L << 40, in.readLong());
        assertEquals("text", in.readString());
        assertEquals("http://h/p", in.readURL());
        assertEquals("/a/b", in.readFile());
        assertEquals("", in.readString());
        assertArrayEquals(new byte[] {9, 8}, in.readBinaryData());
        assertEquals(5, in.readListHeader((short) 3));
    }

    @Test
    void badHeaderNamesTheValueInHex() throws IOException {
        // With a wrong magic, the message is the localized magicInvalid text carrying the value as
        // bare hex ("1234", no prefix).
        HppFormatException e = assertThrows(HppFormatException.class,
                () -> stream(out -> out.writeShort(0x1234)).readHeader());
        assertEquals(CommonsLocalization.getInstance().formatMessage(
                "net.lorrerel.JXDK.connection.hpp.HPPCommandListReader.magicInvalid", "1234"), e.getMessage());
        // With the right magic but version 0x200, the message names the version with a 0x prefix.
        e = assertThrows(HppFormatException.class, () -> stream(out -> {
            out.writeShort(0x544B);
            out.writeShort(0x200);
        }).readHeader());
        assertTrue(e.getMessage().contains("0x200"), e.getMessage());
    }

    @Test
    void wrongCodeOrLengthIsAFormatError() throws IOException {
        // Each case is a mismatch: a short code where an int is expected, a URL code where a plain
        // string is expected, a list of element 2 where 3 is expected, and a negative binary
        // length.
        assertThrows(HppFormatException.class, () -> stream(out -> out.writeShort(3)).readInt());
        assertThrows(HppFormatException.class, () -> stream(out -> str(out, 0x0102, "u")).readString());
        assertThrows(HppFormatException.class, () -> stream(out -> out.writeShort(0x0206)).readListHeader((short) 3));
        assertThrows(HppFormatException.class, () -> stream(out -> {
            out.writeShort(1);
            out.writeInt(-1);
        }).readBinaryData());
    }

    @Test
    void longAndNonAsciiStringsKeepSharedBuffersApart() throws IOException {
        // 45 two-byte "é" plus 10 "z" give 55 characters but 100 bytes. Placed between two shorter
        // strings, it checks that reads of different sizes do not mix their contents.
        String longOne = "é".repeat(45) + "z".repeat(10);
        HppInputStream in = stream(out -> {
            str(out, 2, "Grüße €");
            str(out, 2, longOne);
            str(out, 2, "ab");
        });
        assertEquals("Grüße €", in.readString());
        assertEquals(longOne, in.readString());
        assertEquals("ab", in.readString());
    }

    @Test
    void binaryDataBeyondOneChunk() throws IOException {
        byte[] data = new byte[20000];
        // The repeating byte pattern makes any misordered or skipped chunk show up as a mismatch.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        HppInputStream in = stream(out -> {
            out.writeShort(1);
            out.writeInt(data.length);
            out.write(data);
        });
        assertArrayEquals(data, in.readBinaryData());
    }

    @Test
    void invalidUtf8IsACodingError() throws IOException {
        HppInputStream in = stream(out -> {
            out.writeShort(2);
            out.writeInt(2);
            // 0xC3 opens a two-byte UTF-8 sequence but 0x28 is not a continuation byte, so strict
            // decoding throws instead of substituting a character.
            out.write(new byte[] {(byte) 0xC3, 0x28});
        });
        assertThrows(CharacterCodingException.class, in::readString);
    }

    @Test
    void readObjectByCodeOrByClass() throws IOException {
        // readObject chooses the type from each code. Code 4 gives an Integer, a URL code gives a
        // URL, a string asked for as Number fails with a wrapped ClassCastException, and the
        // unknown code 9 is an IllegalArgumentException.
        HppInputStream in = stream(out -> {
            out.writeShort(4); out.writeInt(7);
            str(out, 0x0102, "http://h/");
            out.writeShort(4); out.writeInt(8);
            str(out, 2, "s");
            out.writeShort(9);
        });
        assertEquals(7, in.readObject(Object.class));
        assertEquals("http://h/", in.readObject(Object.class).toString());
        assertEquals(8, in.readObject(Integer.class));
        HppFormatException e = assertThrows(HppFormatException.class, () -> in.readObject(Number.class));
        assertInstanceOf(ClassCastException.class, e.getCause());
        assertThrows(IllegalArgumentException.class, () -> in.readObject(Object.class));
    }

    @Test
    void classObjectIsCreatedFromItsConfiguredId() throws Throwable {
        withClassId(42, Point.class, () -> {
            Point p = (Point) stream(out -> {
                // Class object: code 7, then the long class id 42, then the object's own body,
                // here Point's two ints.
                out.writeShort(7); out.writeLong(42);
                out.writeInt(3); out.writeInt(4);
            }).readObject(Object.class);
            assertEquals(3, p.x);
            assertEquals(4, p.y);
        });
        // An id with no configured class fails as an IOException caused by ClassNotFoundException.
        IOException e = assertThrows(IOException.class, () -> stream(out -> {
            out.writeShort(7);
            out.writeLong(-424242);
        }).readObject(Object.class));
        assertInstanceOf(ClassNotFoundException.class, e.getCause());
    }
}

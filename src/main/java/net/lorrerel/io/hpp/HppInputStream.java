/*
 * Reads the HPP binary format from a DataInputStream: a header, then values that each start with a
 * two-byte type code whose low byte is the main type and whose high byte is the sub-type. Typed
 * readers such as readInt or readString check that code first and then read the payload.
 * readObject picks an HppSerializer from the registry, either by the requested class or by peeking
 * at the code, and the serializer calls back into those readers. Strings are decoded as UTF-8
 * through one byte buffer and one char buffer that every string read reuses. The InputStream
 * overrides pass straight to the wrapped stream with no type check.
 */
package net.lorrerel.io.hpp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

import net.lorrerel.common.CommonsLocalization;
import net.lorrerel.common.Configuration;

public class HppInputStream extends InputStream {
	
	/**
	 * Size in bytes of the reusable string buffer; longer strings are read into a fresh array. It
	 * comes from configuration, with 80 passed as the fallback.
	 */
	private static final int DEFAULT_BUFFER_SIZE = Configuration.getInstance().getInt("net.lorrerel.JXDK.connection.HPPCommandListReader.defaultBufferSize", 80);
	
	/**
	 * Largest payload read in one allocation; longer payloads are read in pieces of this size, so
	 * memory grows with the bytes actually received.
	 */
	private static final int READ_CHUNK_SIZE = 8192;
	
	
	private final DataInputStream in;
	private final CharsetDecoder utf8Decoder;
	private final CharBuffer defaultCharBuffer;
	private final ByteBuffer defaultByteBuffer;
	
	private final HppRegistry registry;
	
	public HppInputStream(DataInputStream in, HppRegistry registry) {
		if (in == null) {
			throw new NullPointerException("in");
		}
		if (registry == null) {
			throw new NullPointerException("registry");
		}
		
		utf8Decoder = Charset.forName("UTF-8").newDecoder();
		
		// The char buffer is sized for the worst case of decoding a full byte buffer, so strings
		// that fit the byte buffer never need a new char array.
		int charSize = (int)(DEFAULT_BUFFER_SIZE * utf8Decoder.maxCharsPerByte());
		
		defaultByteBuffer = ByteBuffer.wrap(new byte[DEFAULT_BUFFER_SIZE]);
		defaultCharBuffer = CharBuffer.wrap(new char[charSize]);
		
		this.in = in;
		this.registry = registry;
	}
	
	@Override
	public int read() throws IOException {
		return in.read();
	}
	
	@Override
	public int read(byte[] b) throws IOException {
		return in.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	@Override
	public int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public synchronized void mark(int readlimit) {
		in.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
	}

	@Override
	public boolean markSupported() {
		return in.markSupported();
	}
	
	
	// the low byte of a type code holds the main type
	public static short getType(short type) {
		return (short)(type & 0xff);
	}
	
	// the high byte of a type code holds the sub-type
	public static short getSubType(short type) {
		return (short)((type & 0xff00) >> 8);
	}
	
	
	/**
	 * A magic short is read first and then a version short, both big-endian. A mismatch in either
	 * throws HppFormatException naming the value in hex.
	 */
	public void readHeader() throws IOException {
		short magic = in.readShort();
		if (magic != 0x544B) {	// "TK"
			throw new HppFormatException(CommonsLocalization.getInstance().formatMessage("net.lorrerel.JXDK.connection.hpp.HPPCommandListReader.magicInvalid", Integer.toHexString(magic)));
		}
		short version = in.readShort();
		if (version != 0x100) {
			throw new HppFormatException(CommonsLocalization.getInstance().formatMessage("net.lorrerel.JXDK.connection.hpp.HPPCommandListReader.versionInvalid", Integer.toHexString(version)));
		}
	}
	
	public final short readShort() throws IOException {
		checkType((short) 3);
		return in.readShort();
	}
	
	public final int readInt() throws IOException {
		checkType((short) 4);
		return in.readInt();
	}
	
	public final long readLong() throws IOException {
		checkType((short) 5);
		return in.readLong();
	}
	
	public final String readURL() throws IOException {
		// This expects code 0x0102, where getType gives 2 and getSubType gives 1. A plain string
		// (sub-type 0) or a file path (sub-type 2) fails here.
		checkType((short) 2, (short) 1);
		return readStringData();
	}
	
	public final String readFile() throws IOException {
		checkType((short) 2, (short) 2);
		return readStringData();
	}
	
	public final String readString() throws IOException {
		checkType((short) 2);
		return readStringData();
	}
	
	public byte[] readBinaryData() throws IOException {
		checkType((short) 1);
		// The length is a raw int after the type code; readData rejects negative values.
		int length = in.readInt();
		
		return readData(length);
	}
	
	private byte[] readData(int length) throws IOException {
		if (length < 0) {
			throw new HppFormatException("Invalid length: " + length);
		}
		// Example: length 20000 goes to the loop and is read as 8192, 8192 and 3616 bytes.
		// readFully throws EOFException if the stream ends first, so a large announced length on a
		// short stream fails before that much memory is held.
		if (length <= READ_CHUNK_SIZE) {
			byte[] result = new byte[length];
			in.readFully(result);
			return result;
		}
		// grow with the data actually received instead of the announced length
		ByteArrayOutputStream data = new ByteArrayOutputStream(READ_CHUNK_SIZE);
		byte[] chunk = new byte[READ_CHUNK_SIZE];
		int remaining = length;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			in.readFully(chunk, 0, n);
			data.write(chunk, 0, n);
			remaining -= n;
		}
		return data.toByteArray();
	}
	
	private String readStringData() throws IOException {
		int count = in.readInt();
		
		if (count == 0) {
			return "";
		}
		if (count < 0) {
			throw new HppFormatException("Invalid length: " + count);
		}
		
		ByteBuffer buffer;
		
		// Strings up to the shared buffer's capacity reuse it. rewind moves the position back to
		// 0, and the limit set below hides any bytes left over from a longer earlier string.
		if (count > defaultByteBuffer.capacity()) {
			buffer = ByteBuffer.wrap(readData(count));
		} else {
			buffer = defaultByteBuffer;
			buffer.rewind();
			in.readFully(buffer.array(), 0 , count);
		}
		
		buffer.limit(count);
		return convertUTF8(buffer);
	}
	
	
	public <T> T readObject(Class<T> expectedType) throws IOException {
		
		HppSerializer<?> serializer = null;
		
		// Asking for Object skips the class lookup, so the type code on the stream decides.
		if (expectedType != Object.class) {
			serializer = registry.getSerializer(expectedType);
		}
		
		if (serializer == null) {
			// peek at the type code without consuming it
			in.mark(4);
			short type = readType();
			in.reset();
			
			serializer = registry.getSerializer(type);
			
			if (serializer == null) {
				throw new IllegalArgumentException("No serializer available for type 0x" + Integer.toHexString(type));
			}
			
		}
		
		Object readObject = serializer.read(this);
		
		assert readObject != null;
		
		
		// A serializer found by class or by stream code may return another type. The cast failure
		// is then wrapped as HppFormatException with the ClassCastException as its cause.
		try {
			return expectedType.cast(readObject);
		} catch (ClassCastException cce) {
			HppFormatException hfe = new HppFormatException("Object returned by serializer " + serializer + " not of the expected type " + expectedType.getName() + ". Instead an object of type " + readObject.getClass().getName() + " was returned.");			
			
			hfe.initCause(cce);
			throw hfe;
		}
	}
	
	/**
	 * Expects type 7, sub-type 0, followed by an eight-byte class id that the factory turns into a
	 * new instance, which reads its own fields from the raw DataInputStream. The three reflection
	 * failures are rethrown as IOException with the original exception as cause.
	 */
	final HppClassObject readClassObject() throws IOException {
		
		checkType((short) 7);
		
		try {
			long classId = in.readLong();
			
			HppClassObject newObject = HppClassObjectFactory.getInstance().create(classId);
			newObject.read(in);
			return newObject;
			
		} catch (IllegalAccessException e) {
			
			IOException ex = new IOException("failed to read HPP class");
			ex.initCause(e);
			throw ex;
			
		} catch (InstantiationException e) {
			
			IOException ex = new IOException("failed to read HPP class");
			ex.initCause(e);
			throw ex;
			
		} catch (ClassNotFoundException e) {
			
			IOException ex = new IOException("failed to read HPP class");
			ex.initCause(e);
			throw ex;
			
		}
	}
	
	private String convertUTF8(ByteBuffer buffer) throws CharacterCodingException {
		// The output size is the worst case for the remaining bytes, so a single decode call with
		// endOfInput true consumes everything. The shared char buffer is used whenever it is large
		// enough.
		int len = (int)(utf8Decoder.maxCharsPerByte() * buffer.remaining());
		
		CharBuffer out;
		
		if (len > defaultCharBuffer.capacity()) {
			out = CharBuffer.wrap(new char[len]);
		} else {
			out = defaultCharBuffer;
			out.rewind();
		}
		
		// Clears decoder state left over from the previous string.
		utf8Decoder.reset();
		
		CoderResult result = utf8Decoder.decode(buffer, out, true);
		
		// A decoder from newDecoder reports malformed input, so bad UTF-8 throws a
		// CharacterCodingException instead of being replaced.
		if (result.isError()) {
			result.throwException();
		}
		
		// Copies only the chars decoded up to the buffer position, which leaves the shared array
		// free to be reused.
		return new String(out.array(), 0, out.position());
	}
	
	/**
	 * Lists use main type 6 with a sub-type chosen by the caller. The returned element count is a
	 * raw int and is not range-checked.
	 */
	public int readListHeader(short subType) throws IOException {
		checkType((short) 6, subType);
		
		return readListCount();
	}
	
	/**
	 * Both parts of the code must match exactly. The one-argument form below requires sub-type 0.
	 */
	private void checkType(short mainType, short subType) throws IOException {
		short type = readType();
		
		if (getType(type) != mainType) {
			throw new HppFormatException("Unexpected type: " + getType(type));
		}
		if (getSubType(type) != subType) {
			throw new HppFormatException("Unexpected sub-type: " + getSubType(type));
		}
	}
	
	
	public short readType() throws IOException {
		return in.readShort();
	}
	
	private void checkType(short expectedType) throws IOException {
		checkType(expectedType, (short) 0);
	}
	
	
	private int readListCount() throws IOException {
		return in.readInt();
	}
	
}

package net.lorrerel.io.hpp;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes typed HPP values, the mirror of {@link HppInputStream}. Each typed write puts the two-byte
 * type code (low byte the main type, high byte the sub-type) and then the value. The plain
 * OutputStream methods pass bytes through.
 */
public class HppOutputStream extends OutputStream {
	
	private final DataOutputStream out;
	
	public HppOutputStream(DataOutputStream out) {
		if (out == null) {
			throw new NullPointerException("out");
		}
		this.out = out;
	}
	
	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}
	
	@Override
	public void flush() throws IOException {
		out.flush();
	}
	
	@Override
	public void close() throws IOException {
		out.close();
	}
	
	public final void writeShort(short value) throws IOException {
		writeType(3, 0);
		out.writeShort(value);
	}
	
	public final void writeInt(int value) throws IOException {
		writeType(4, 0);
		out.writeInt(value);
	}
	
	public final void writeLong(long value) throws IOException {
		writeType(5, 0);
		out.writeLong(value);
	}
	
	public final void writeString(String value) throws IOException {
		writeStringData(0, value);
	}
	
	public final void writeURL(String url) throws IOException {
		writeStringData(1, url);
	}
	
	public final void writeFile(String serverPath) throws IOException {
		writeStringData(2, serverPath);
	}
	
	public void writeBinaryData(byte[] data) throws IOException {
		writeType(1, 0);
		out.writeInt(data.length);
		out.write(data);
	}
	
	/**
	 * Type 7: the eight-byte class id, then the object writes its own fields.
	 */
	public void writeHPPClassObject(HppClassObject obj) throws IOException {
		writeType(7, 0);
		out.writeLong(obj.getClassId());
		obj.write(out);
	}
	
	/**
	 * Type 2 with the given sub-type, then the int byte length and the UTF-8 bytes.
	 */
	private void writeStringData(int subType, String value) throws IOException {
		writeType(2, subType);
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}
	
	private void writeType(int mainType, int subType) throws IOException {
		out.writeShort((subType << 8) | mainType);
	}
	
}

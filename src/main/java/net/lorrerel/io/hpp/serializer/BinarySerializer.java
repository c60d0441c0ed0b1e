/*
 * Maps byte arrays to wire type 1, sub-type 0. Writing goes through writeBinaryData, and reading
 * goes through readBinaryData, which checks the code and then reads a length-prefixed payload.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class BinarySerializer implements HppSerializer<byte[]> {
	
	@Override
	public Class<byte[]> getType() {
		return byte[].class;
	}

	@Override
	public void write(HppOutputStream out, byte[] object) throws IOException {
		out.writeBinaryData(object);
	}

	@Override
	public byte[] read(HppInputStream in) throws IOException {
		return in.readBinaryData();
	}
	
	@Override
	public short getHppType() {
		return 1;
	}

	@Override
	public short getHppSubType() {
		return 0;
	}
}

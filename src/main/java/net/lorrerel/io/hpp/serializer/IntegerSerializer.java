/*
 * Maps Integer to wire type 4, sub-type 0, as a four-byte int. Writing unboxes, so a null throws
 * NullPointerException, and reading uses readInt, which checks the code first.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class IntegerSerializer implements HppSerializer<Integer> {
	
	@Override
	public Class<Integer> getType() {
		return Integer.class;
	}

	@Override
	public void write(HppOutputStream out, Integer object) throws IOException {
		out.writeInt(object);
	}

	@Override
	public Integer read(HppInputStream in) throws IOException {
		return in.readInt();
	}
	
	@Override
	public short getHppType() {
		return 4;
	}

	@Override
	public short getHppSubType() {
		return 0;
	}
}

/*
 * Maps Short to wire type 3, sub-type 0, as a two-byte short. Writing unboxes, so a null throws
 * NullPointerException, and reading uses readShort, which checks the code first.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class ShortSerializer implements HppSerializer<Short> {
	
	@Override
	public Class<Short> getType() {
		return Short.class;
	}

	@Override
	public void write(HppOutputStream out, Short object) throws IOException {
		out.writeShort(object);
	}

	@Override
	public Short read(HppInputStream in) throws IOException {
		return in.readShort();
	}
	
	@Override
	public short getHppType() {
		return 3;
	}

	@Override
	public short getHppSubType() {
		return 0;
	}
}

/*
 * Maps Long to wire type 5, sub-type 0, as an eight-byte long. Writing unboxes, so a null throws
 * NullPointerException, and reading uses readLong, which checks the code first.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class LongSerializer implements HppSerializer<Long> {
	
	@Override
	public Class<Long> getType() {
		return Long.class;
	}

	@Override
	public void write(HppOutputStream out, Long object) throws IOException {
		out.writeLong(object);
	}

	@Override
	public Long read(HppInputStream in) throws IOException {
		return in.readLong();
	}
	
	@Override
	public short getHppType() {
		return 5;
	}

	@Override
	public short getHppSubType() {
		return 0;
	}
}

/*
 * Writes Booleans as a type 3, sub-type 0 short, 1 for true and 0 for false, which is the same
 * code ShortSerializer uses.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class BooleanAsShortWriter implements HppSerializer<Boolean> {
	
	private static final short TRUE = 1;
	private static final short FALSE = 0;
	
	@Override
	public Class<Boolean> getType() {
		return Boolean.class;
	}

	@Override
	public void write(HppOutputStream out, Boolean object) throws IOException {
		// Unboxing here throws NullPointerException for a null Boolean.
		out.writeShort(object ? TRUE : FALSE);
	}

	@Override
	public Boolean read(HppInputStream in) throws IOException {
		throw new UnsupportedOperationException();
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

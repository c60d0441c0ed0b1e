/*
 * Maps String to type 2, sub-type 0. HppInputStream.readString rejects the URL and file sub-types,
 * so those values must be read through their own serializers.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class StringSerializer implements HppSerializer<String> {
	
	@Override
	public Class<String> getType() {
		return String.class;
	}

	@Override
	public void write(HppOutputStream out, String object) throws IOException {
		out.writeString(object);
	}

	@Override
	public String read(HppInputStream in) throws IOException {
		return in.readString();
	}
	
	@Override
	public short getHppType() {
		return 2;
	}

	@Override
	public short getHppSubType() {
		return 0;
	}
}

package net.lorrerel.io.hpp;

import java.io.IOException;

/**
 * Writes and reads values of one Java type under one HPP type code.
 */
public interface HppSerializer<T> {
	
	Class<T> getType();
	
	void write(HppOutputStream out, T obj) throws IOException;
	
	T read(HppInputStream in) throws IOException;
	
	/**
	 * The main type, the low byte of the type code.
	 */
	short getHppType();
	
	/**
	 * The sub-type, the high byte of the type code.
	 */
	short getHppSubType();
	
}

package net.lorrerel.io.hpp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object sent as HPP type 7: its class id, then its own fields. Each implementation has a
 * public no-argument constructor and is named for its id in the configuration read by
 * {@link HppClassObjectFactory}.
 */
public interface HppClassObject {
	
	long getClassId();
	
	void read(DataInputStream in) throws IOException;
	
	void write(DataOutputStream out) throws IOException;
	
}

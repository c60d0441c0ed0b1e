/*
 * Maps HppClassObject values to wire type 7, sub-type 0, handing writing to
 * HppOutputStream.writeHPPClassObject and reading to HppInputStream.readClassObject, which checks
 * that type code before building the object.
 */
package net.lorrerel.io.hpp;

import java.io.IOException;

public class HppClassObjectSerializer implements HppSerializer<HppClassObject> {
	
	@Override
	public Class<HppClassObject> getType() {
		return HppClassObject.class;
	}
	
	@Override
	public void write(HppOutputStream out, HppClassObject obj)
			throws IOException {
		out.writeHPPClassObject(obj);
	}
	
	@Override
	public HppClassObject read(HppInputStream in) throws IOException {
		return in.readClassObject();
	}

	@Override
	public short getHppType() {
		return 7;
	}
	
	@Override
	public short getHppSubType() {
		return 0;
	}
	
}

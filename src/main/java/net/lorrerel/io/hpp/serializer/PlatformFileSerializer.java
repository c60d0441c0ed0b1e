/*
 * Sends a PlatformFile as its server path string under type 2, sub-type 2, and turns the path back
 * into a file through PlatformManager when reading. The sub-type keeps file paths apart from plain
 * strings and URLs, which share main type 2.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

public class PlatformFileSerializer implements HppSerializer<PlatformFile> {
	
	@Override
	public Class<PlatformFile> getType() {
		return PlatformFile.class;
	}

	@Override
	public void write(HppOutputStream out, PlatformFile file)
			throws IOException {
		
		out.writeFile(file.toServerPath());
	}

	@Override
	public PlatformFile read(HppInputStream in) throws IOException {
		return PlatformManager.fileFromServerPath(in.readFile());
	}
	
	@Override
	public short getHppType() {
		return 2;
	}
	
	@Override
	public short getHppSubType() {
		return 2;
	}
	
}

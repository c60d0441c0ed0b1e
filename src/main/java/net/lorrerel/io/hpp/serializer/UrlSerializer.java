/*
 * Carries a URL as its text under type 2, sub-type 1. On reading, the text is parsed with new URL,
 * which throws MalformedURLException, an IOException, on bad input.
 */
package net.lorrerel.io.hpp.serializer;

import java.io.IOException;
import java.net.URL;

import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppSerializer;

public class UrlSerializer implements HppSerializer<URL> {
	
	@Override
	public Class<URL> getType() {
		return URL.class;
	}

	@Override
	public void write(HppOutputStream out, URL url) throws IOException {
		out.writeURL(url.toString());
	}

	@Override
	public URL read(HppInputStream in) throws IOException {
		return new URL(in.readURL());
	}
	
	@Override
	public short getHppType() {
		return 2;
	}
	
	@Override
	public short getHppSubType() {
		return 1;
	}
	
}

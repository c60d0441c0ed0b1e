package net.lorrerel.io.hpp;

import java.util.List;

import net.lorrerel.io.hpp.serializer.BinarySerializer;
import net.lorrerel.io.hpp.serializer.BooleanAsShortWriter;
import net.lorrerel.io.hpp.serializer.IntegerSerializer;
import net.lorrerel.io.hpp.serializer.LongSerializer;
import net.lorrerel.io.hpp.serializer.PlatformFileSerializer;
import net.lorrerel.io.hpp.serializer.ShortSerializer;
import net.lorrerel.io.hpp.serializer.StringSerializer;
import net.lorrerel.io.hpp.serializer.UrlSerializer;

/**
 * The built-in serializers, found by Java type or by HPP type code.
 */
public class HppRegistry {
	
	/**
	 * ShortSerializer stands before BooleanAsShortWriter, which only writes, so that type code 3
	 * reads as a short.
	 */
	private final List<HppSerializer<?>> serializers = List.of(
			new BinarySerializer(),
			new ShortSerializer(),
			new IntegerSerializer(),
			new LongSerializer(),
			new StringSerializer(),
			new UrlSerializer(),
			new PlatformFileSerializer(),
			new HppClassObjectSerializer(),
			new BooleanAsShortWriter());
	
	/**
	 * Returns the serializer whose type is exactly the given class, or null when there is none.
	 */
	@SuppressWarnings("unchecked")
	public <T> HppSerializer<T> getSerializer(Class<T> type) {
		for (HppSerializer<?> serializer : serializers) {
			if (serializer.getType() == type) {
				return (HppSerializer<T>) serializer;
			}
		}
		return null;
	}
	
	/**
	 * Returns the serializer for the main type and sub-type of the code, or null when there is
	 * none.
	 */
	public HppSerializer<?> getSerializer(short typeCode) {
		for (HppSerializer<?> serializer : serializers) {
			if (serializer.getHppType() == HppInputStream.getType(typeCode)
					&& serializer.getHppSubType() == HppInputStream.getSubType(typeCode)) {
				return serializer;
			}
		}
		return null;
	}
	
}

package net.lorrerel.io.hpp;

import java.io.IOException;

/**
 * Thrown when an HPP stream does not hold what is expected.
 */
public class HppFormatException extends IOException {
	
	private static final long serialVersionUID = 1L;
	
	public HppFormatException(String message) {
		super(message);
	}
	
}

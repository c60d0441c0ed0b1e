/*
 * Creates a root in-memory naming context for each initial-context request, giving it its own copy
 * of the caller's environment.
 */
package net.lorrerel.common.jndi.spi.memory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class MemoryInitialContextFactory implements InitialContextFactory {

	@Override
	public Context getInitialContext(Hashtable environment) throws NamingException {
		// Null parent and name make this the root; the context owns the cloned table, so later
		// changes to the caller's table don't reach it.
		return new MemoryContext(null, null, (Hashtable) environment.clone(), true);
	}
}

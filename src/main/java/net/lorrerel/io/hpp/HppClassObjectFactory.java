package net.lorrerel.io.hpp;

import net.lorrerel.common.Configuration;

/**
 * Creates HPP class objects from their class ids. The class for an id is named by the
 * configuration key <code>net.lorrerel.io.hpp.HppClassObjectFactory.&lt;classId&gt;</code>.
 */
public class HppClassObjectFactory {
	
	private static final HppClassObjectFactory instance = new HppClassObjectFactory();
	
	private HppClassObjectFactory() {
	}
	
	public static HppClassObjectFactory getInstance() {
		return instance;
	}
	
	/**
	 * Returns a new instance of the class configured for the id.
	 * 
	 * @throws ClassNotFoundException when no class, or no loadable class, is configured for the id
	 */
	@SuppressWarnings("deprecation")
	public HppClassObject create(long classId) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		String className = Configuration.getInstance().getString(HppClassObjectFactory.class.getName() + "." + classId);
		if (className == null) {
			throw new ClassNotFoundException("No class configured for HPP class id " + classId);
		}
		return Class.forName(className).asSubclass(HppClassObject.class).newInstance();
	}
	
}

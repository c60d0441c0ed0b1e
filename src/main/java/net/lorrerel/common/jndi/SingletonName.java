package net.lorrerel.common.jndi;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;

/**
 * A name of exactly one component, taken as it is, without parsing.
 */
public class SingletonName extends CompositeName {

    private static final long serialVersionUID = 1L;

    public SingletonName(String component) {
        try {
            add(component);
        } catch (InvalidNameException e) {
            // An empty composite name accepts any one component.
            throw new IllegalStateException(e);
        }
    }
}

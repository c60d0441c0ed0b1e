package net.lorrerel.common.jndi.spi.memory;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses the dot-separated names of the memory namespace, left to right. "a.b.c" gives the
 * components a, b and c, and "" the empty name.
 */
public class MemoryContextNameParser implements NameParser {

    private static final Properties syntax = new Properties();

    static {
        syntax.put("jndi.syntax.direction", "left_to_right");
        syntax.put("jndi.syntax.separator", ".");
    }

    @Override
    public Name parse(String name) throws NamingException {
        return new CompoundName(name, syntax);
    }
}

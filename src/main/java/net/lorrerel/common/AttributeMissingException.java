package net.lorrerel.common;

import org.xml.sax.SAXException;

/**
 * Thrown when an XML element lacks an attribute that is required.
 */
public class AttributeMissingException extends SAXException {

    private static final long serialVersionUID = 1L;

    public AttributeMissingException(String message) {
        super(message);
    }
}

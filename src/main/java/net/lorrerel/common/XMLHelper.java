package net.lorrerel.common;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wraps one element of a DOM document and reads its child elements and attributes.
 */
public class XMLHelper {

    private final Element element;

    public XMLHelper(Element element) {
        this.element = element;
    }

    /**
     * Parses the XML text and returns its root element.
     */
    public static XMLHelper getDocumentRoot(String xml) throws IOException, SAXException {
        try {
            return new XMLHelper(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml))).getDocumentElement());
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Returns the direct child elements with the given tag name, in document order.
     */
    public XMLHelper[] getChildrenByTagName(String tag) {
        List<XMLHelper> children = new ArrayList<XMLHelper>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName())) {
                children.add(new XMLHelper((Element) node));
            }
        }
        return children.toArray(new XMLHelper[0]);
    }

    public boolean hasAttribute(String name) {
        return element.hasAttribute(name);
    }

    /**
     * Returns the attribute's value.
     * @throws AttributeMissingException when the element has no such attribute.
     */
    public String getAttribute(String name) throws AttributeMissingException {
        if (!hasAttribute(name)) {
            throw new AttributeMissingException("Attribute " + name + " missing in element " + element.getNodeName());
        }
        return element.getAttribute(name);
    }

    public String getAttribute(String name, String defaultValue) {
        return hasAttribute(name) ? element.getAttribute(name) : defaultValue;
    }

    public boolean getAttributeBoolean(String name, boolean defaultValue) {
        return hasAttribute(name) ? Boolean.parseBoolean(element.getAttribute(name).trim()) : defaultValue;
    }

    public long getAttributeLong(String name, long defaultValue) {
        return hasAttribute(name) ? Long.parseLong(element.getAttribute(name).trim()) : defaultValue;
    }
}

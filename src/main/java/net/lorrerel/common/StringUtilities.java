package net.lorrerel.common;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for working with strings.
 */
public class StringUtilities {

    private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]*)\\}");

    private StringUtilities() {
    }

    /**
     * Replaces each <code>${name}</code> in the text with the value of that property. A name
     * without a property stays as written.
     * @param text The text holding the references.
     * @param props The properties to take the values from.
     * @return The text with the references replaced.
     */
    public static String replaceProperties(String text, Properties props) {
        Matcher matcher = PROPERTY.matcher(text);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String value = props.getProperty(matcher.group(1));
            matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
        }
        matcher.appendTail(result);
        return result.toString();
    }
}

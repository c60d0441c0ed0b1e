package net.lorrerel.common;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The library's messages, from the resource bundle <code>net.lorrerel.common.CommonsLocalization</code>.
 */
public class CommonsLocalization {

    private static final CommonsLocalization instance = new CommonsLocalization();

    private final ResourceBundle bundle = ResourceBundle.getBundle(CommonsLocalization.class.getName());

    private CommonsLocalization() {
    }

    public static CommonsLocalization getInstance() {
        return instance;
    }

    /**
     * Formats the message for the key with MessageFormat and the given arguments.
     */
    public String formatMessage(String key, Object... args) {
        return MessageFormat.format(bundle.getString(key), args);
    }
}

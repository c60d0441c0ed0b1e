/*
 * Helpers around java.util.logging's LogManager: applying a configuration given as a map, typed
 * reads of manager properties with fallbacks, and building loggers and handlers from an XML
 * description. loadCustomHandlers parses the XML and builds the handlers declared directly under
 * the root, keyed by id. For each logger element it then fetches the named Logger, sets its level
 * and use of parent handlers, and attaches handlers that are either new or references to
 * root-level ones. Configured loggers are kept in a static list. Last, if the root logger holds
 * both this package's MemoryHandler and FileHandler, the memory handler's push is called with the
 * LogManager.
 */
package net.lorrerel.common.log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import net.lorrerel.common.AttributeMissingException;
import net.lorrerel.common.FileUtilities;
import net.lorrerel.common.XMLHelper;
import net.lorrerel.platform.PlatformFile;
import net.lorrerel.platform.PlatformManager;

import org.xml.sax.SAXException;

@SuppressWarnings({"StaticMethodOnlyUsedInOneClass"})
public class LogManagerUtilities {
    private static final Logger LOG = Logger.getLogger(LogManagerUtilities.class.getName());
    // The LogManager holds loggers only weakly, so the configured ones are kept here.
    private static final List<Logger> CUSTOM_LOGGERS = new ArrayList<Logger>();

    // True only when none of the three system properties that java.util.logging checks for an
    // external configuration class, configuration file or manager class is set.
    public static boolean isDefaultConfiguration() {
        return System.getProperty("java.util.logging.config.class") == null &&
            System.getProperty("java.util.logging.config.file") == null &&
            System.getProperty("java.util.logging.manager") == null;
    }

    // The map is serialised as a properties stream and passed to readConfiguration, which resets
    // the LogManager and replaces its configuration instead of merging into it. Both streams are
    // in memory, so an IOException is not expected and is rethrown as AssertionError.
    public static void setConfiguration(final Map<String,String> loggingConfig) {
        try {
            final Properties loggingConfigProps = new Properties();
            loggingConfigProps.putAll(loggingConfig);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            loggingConfigProps.store(out, "");
            out.close();
            LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException ioe) {
            throw new AssertionError(ioe);
        }
    }

    // Returns the first handler that is an instance of type, subclasses included, or null. Only
    // handlers attached directly to this logger are checked, not those of its parents.
    public static <T extends Handler> T getHandlerOfClass(final Logger logger, final Class<T> type) {
        final Handler[] handlers = logger.getHandlers();
        for (Handler h : handlers) {
            if (type.isInstance(h)) return type.cast(h);
        }
        return null;
    }

    // A missing key gives the default; a present but unknown level name makes Level.parse throw
    // IllegalArgumentException.
    public static Level getLevelProperty(final LogManager manager, final String key, final Level defaultValue) {
        final String val = manager.getProperty(key);
        return val != null ? Level.parse(val.trim()) : defaultValue;
    }

    public static Filter getFilterProperty(final LogManager manager, final String key, final Filter defaultValue) {
        return loadClass(manager, Filter.class, key, defaultValue);
    }

    public static Formatter getFormatterProperty(final LogManager manager, final String key, final Formatter defaultValue) {
        return loadClass(manager, Formatter.class, key, defaultValue);
    }

    // A missing key gives the default; a malformed number throws NumberFormatException.
    public static long getLongProperty(final LogManager manager, final String key, final long defaultValue) {
        final String val = manager.getProperty(key);
        return val != null ? Long.parseLong(val.trim()) : defaultValue;
    }

    public static int getIntProperty(final LogManager manager, final String key, final int defaultValue) {
        final String val = manager.getProperty(key);
        return val != null ? Integer.parseInt(val.trim()) : defaultValue;
    }

    // Accepts true/1 and false/0 after trimming and lowercasing; any other value, such as "yes",
    // falls back to the default instead of failing.
    public static boolean getBooleanProperty(final LogManager manager, final String name, final boolean defaultValue) {
        String val = manager.getProperty(name);
        if (val == null) return defaultValue;
        val = val.trim().toLowerCase();
        if (val.equals("true") || val.equals("1")) {
            return true;
        } else if (val.equals("false") || val.equals("0")) {
            return false;
        }
        return defaultValue;
    }

    // Scans the manager's registered logger names for an exact, case-sensitive match.
    public static boolean hasLogger(final LogManager manager, final String name) {
        Enumeration<String> loggerNames = manager.getLoggerNames();
        while (loggerNames.hasMoreElements()) {
            String loggerName = loggerNames.nextElement();
            if (loggerName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    // Loads and initialises the named class with this class's loader and creates it through its
    // no-argument constructor. A missing property, an unknown class or a failed instantiation
    // gives the default. A class that is not a subtype of type makes asSubclass throw
    // ClassCastException, which propagates.
    private static <T> T loadClass(
        final LogManager manager, final Class<T> type, final String key, final T defaultValue) {
        final String val = manager.getProperty(key);
        if (val != null) try {
            final Class<? extends T> clazz = Class.forName(val, true,
                LogManagerUtilities.class.getClassLoader()).asSubclass(type);
            return clazz.newInstance();
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        }
        return defaultValue;
    }

    // Parse failures surface as IOException or SAXException before any logger is changed.
    public static void loadCustomHandlers(final String xmlContent) throws IOException, SAXException {
        final XMLHelper root = XMLHelper.getDocumentRoot(xmlContent);
        final Map<String, Handler> commonHandlers = getCommonHandlers(root);
        // The list is only ever appended to. Logger.getLogger returns the same instance for a
        // name, so calling this again adds handlers to the same loggers a second time.
        CUSTOM_LOGGERS.addAll(loadCustomLoggers(commonHandlers, root));
        // Only handlers attached to the root logger are looked at, not those just added to the
        // custom loggers.
        final MemoryHandler memHandler = getHandlerOfClass(LogManager.getLogManager().getLogger(""), MemoryHandler.class);
        if (memHandler != null) {
            final FileHandler commonHandler = getHandlerOfClass(LogManager.getLogManager().getLogger(""), FileHandler.class);
            if (commonHandler != null) {
                memHandler.push(LogManager.getLogManager());
            }
        }
    }

    // Handlers declared directly under the root element. Because the map passed in is empty, a
    // refid at this level finds nothing and its id maps to null.
    private static Map<String, Handler> getCommonHandlers(final XMLHelper root) throws IOException, AttributeMissingException {
        return getHandlers(Collections.<String, Handler>emptyMap(), root);
    }

    // For each logger element, name is required, level defaults to ALL and useParentLogger
    // defaults to true; an unknown level name makes Level.parse throw.
    private static List<Logger> loadCustomLoggers(
        final Map<String, Handler> commonHandlers, final XMLHelper root) throws AttributeMissingException, IOException {
        final List<Logger> result = new ArrayList<Logger>();
        final XMLHelper[] loggerTags = root.getChildrenByTagName("logger");
        for (final XMLHelper loggerTag : loggerTags) {
            final String name = loggerTag.getAttribute("name");
            final String levelKey = loggerTag.getAttribute("level", Level.ALL.getName());

            final Logger logger = Logger.getLogger(name);
            final boolean useParentLogger = loggerTag.getAttributeBoolean("useParentLogger", true);
            logger.setUseParentHandlers(useParentLogger);

            Level logLevel = Level.parse(levelKey);
            logger.setLevel(logLevel);

            // Handlers are keyed by id, so if two handler elements share an id under one logger,
            // only the later one is attached.
            final Map<String, Handler> childrenHandlers = getHandlers(commonHandlers, loggerTag);
            for (Handler handler : childrenHandlers.values()) {
                logger.addHandler(handler);
            }
            result.add(logger);
        }
        return result;
    }

    // Each handler element either references a root-level handler by refid or defines a new one by
    // id and class. A referenced Handler instance is shared by every logger that references it.
    private static Map<String, Handler>
    getHandlers(final Map<String, Handler> commonHandlers, final XMLHelper path) throws AttributeMissingException,
        IOException {
        final Map<String, Handler> result = new HashMap<String, Handler>();
        final XMLHelper[] handlerTags = path.getChildrenByTagName("handler");
        for (final XMLHelper handlerTag : handlerTags) {
            String handlerID;
            Handler handler;
            if (handlerTag.hasAttribute("refid")) {
                handlerID = handlerTag.getAttribute("refid");
                handler = commonHandlers.get(handlerID);
            } else {
                handlerID = handlerTag.getAttribute("id");
                handler = LogHandlerFactory.createHandler(handlerTag);
            }
            result.put(handlerID, handler);
        }
        return result;
    }

    @SuppressWarnings({"ClassWithoutLogger"})
    private static class LogHandlerFactory {
        // This package's FileHandler is built directly from the tag's attributes. Any other class
        // is instantiated reflectively and must be a Handler; otherwise, including when loading
        // failed and null came back, IllegalArgumentException is thrown.
        public static Handler createHandler(final XMLHelper handlerTag) throws AttributeMissingException, IOException {
            final String handlerClass = handlerTag.getAttribute("class");
            if (handlerClass.equals("net.lorrerel.common.log.FileHandler")) {
                final String logFileName = handlerTag.getAttribute("logFile");
                final PlatformFile logFile;
                // A bare file name with no slash or backslash goes into the preferences folder;
                // anything with a separator is used as given. For example "app.log" lands under
                // the preferences folder, while "logs/app.log" is resolved as a local path.
                if (!logFileName.contains("/") && !logFileName.contains("\\")) {
                    logFile = PlatformManager.fileFromLocalPath(
                        FileUtilities.getPreferencesFolder(true).getAbsolutePath(), logFileName);
                } else {
                    logFile = PlatformManager.fileFromLocalPath(logFileName);
                }
                final boolean append = handlerTag.getAttributeBoolean("append", false);
                // Default maxSize is 1024*10*1024 = 10,485,760 bytes and default sizeDecrease is
                // 1,048,576 bytes.
                final long maxSize = handlerTag.getAttributeLong("maxSize", 1024 * 10 * 1024);
                final long sizeDecrease = handlerTag.getAttributeLong("sizeDecrease", 1024 * 1024);
                final FileHandler fileHandler = new FileHandler(logFile, append, maxSize, sizeDecrease);
                final String levelKey = handlerTag.getAttribute("level", Level.ALL.getName());
                fileHandler.setLevel(Level.parse(levelKey));
                // A missing encoding passes null, which Handler.setEncoding takes as the platform
                // default charset.
                String encoding = handlerTag.getAttribute("encoding", null);
                fileHandler.setEncoding(encoding);
                setFormatter(fileHandler, handlerTag, "formatter");
                return fileHandler;
            } else {
                final Object object = loadClass(handlerClass);
                if (object instanceof Handler) {
                    final Handler handler = (Handler)object;
                    final String levelKey = handlerTag.getAttribute("level", Level.ALL.getName());
                    final Level level = Level.parse(levelKey);
                    handler.setLevel(level);
                    String encoding = handlerTag.getAttribute("encoding", null);
                    handler.setEncoding(encoding);
                    setFormatter(handler, handlerTag, "formatter");
                    return handler;
                }
            }
            throw new IllegalArgumentException("Unknown class of a Log Handler: " + handlerClass);
        }

        // The formatter is optional. A class that cannot be loaded, or that is not a Formatter,
        // leaves the handler's current formatter in place.
        private static void setFormatter(
            final Handler handler, final XMLHelper handlerTag, final String formatterAttribute) {
            String formatterClassName = handlerTag.getAttribute(formatterAttribute, null);
            if (formatterClassName != null) {
                Object formatter = loadClass(formatterClassName);
                if (formatter instanceof Formatter) {
                    handler.setFormatter((Formatter)formatter);
                }
            }
        }

        // Uses Class.forName with this class's loader and the no-argument constructor. Failures
        // are logged at SEVERE and give null, which callers filter out with instanceof checks.
        private static Object loadClass(final String className) {
            try {
                final Class<?> clazz = Class.forName(className);
                return clazz.newInstance();
            } catch (ClassNotFoundException e) {
                LOG.log(Level.SEVERE, "Class" + className + " can not be loaded using the system class loader. ");
            } catch (InstantiationException e) {
                LOG.log(Level.SEVERE, "Cannot create new instance of " + className, e);
            } catch (IllegalAccessException e) {
                LOG.log(Level.SEVERE, "Cannot create new instance of " + className, e);
            }
            return null;
        }
    }
}

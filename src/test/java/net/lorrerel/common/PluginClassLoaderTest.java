/*
 * Builds a real plugin jar at run time and checks that PluginClassLoader loads a class and a
 * resource from it. The source is compiled with the JDK's compiler. The class file and a text file
 * are packed into hello.jar in the "plugins" folder under the application data folder of a
 * temporary home. The PluginLoader singleton is cleared through reflection before and after the
 * test, so it is rebuilt for this home and not kept for later tests.
 */
package net.lorrerel.common;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PluginClassLoaderTest {

    @TempDir
    File home;
    private final Properties saved = (Properties) System.getProperties().clone();

    @AfterEach
    void restore() throws Exception {
        System.setProperties(saved);
        resetPluginLoader();
    }

    private static void resetPluginLoader() throws Exception {
        // Depends on a static field named "instance"; renaming that field breaks this reset.
        Field instance = PluginLoader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void findsClassAndResourceInPluginJar() throws Exception {
        System.setProperty("user.home", home.getPath());
        System.setProperty("net.lorrerel.common.Configuration.productName", "Prod");
        resetPluginLoader();
        File src = new File(home, "Hello.java");
        Files.writeString(src.toPath(),
                "package plug; public class Hello { public String toString() { return \"hello\"; } }");
        File classes = new File(home, "classes");
        // Returns 0 on success, and the null arguments select the standard streams;
        // getSystemJavaCompiler returns null on a runtime that has no compiler.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "-d", classes.getPath(), src.getPath()));
        File plugins = new File(FileUtilities.getApplicationDataFolder(true), "plugins");
        plugins.mkdirs();
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "hello.jar")))) {
            // Entry paths must mirror the package name for loadClass to find plug.Hello.
            jar.putNextEntry(new JarEntry("plug/Hello.class"));
            jar.write(Files.readAllBytes(new File(classes, "plug/Hello.class").toPath()));
            jar.putNextEntry(new JarEntry("plug/note.txt"));
            jar.write("a note".getBytes(StandardCharsets.UTF_8));
        }

        ClassLoader loader = PluginClassLoader.getInstance();
        Class<?> hello = loader.loadClass("plug.Hello");
        // The class is not on the test class path, so loading it at all shows that it came from
        // the jar.
        assertEquals("hello", hello.getDeclaredConstructor().newInstance().toString());
        URL note = loader.getResource("plug/note.txt");
        try (var in = note.openStream()) {
            assertEquals("a note", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<URL> notes = Collections.list(loader.getResources("plug/note.txt"));
        // Exactly one URL, equal to the one getResource returned, so the jar is not reported
        // twice.
        assertEquals(List.of(note), notes);
        assertThrows(ClassNotFoundException.class, () -> loader.loadClass("plug.Missing"));
        assertNull(loader.getResource("plug/missing.txt"));
    }
}

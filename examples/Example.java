/*
 * Runs four short demonstrations in order, each printing one line: time arithmetic with Instant
 * and Duration, building an IntSet from an array that holds 7 twice, binding and looking up a
 * value in an in-memory JNDI namespace, and writing an HPP string to a byte buffer and reading it
 * back.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import net.lorrerel.common.Duration;
import net.lorrerel.common.Instant;
import net.lorrerel.common.IntSet;
import net.lorrerel.common.jndi.spi.memory.MemoryInitialContextFactory;
import net.lorrerel.io.hpp.HppInputStream;
import net.lorrerel.io.hpp.HppOutputStream;
import net.lorrerel.io.hpp.HppRegistry;

/**
 * A short tour of the library. Run after the build with
 * java -cp target/classes examples/Example.java
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // Time values
        Instant start = Instant.valueOf(1_000, 250);
        Instant end = start.add(Duration.MINUTE);
        System.out.println("duration: " + start.duration(end) + ", end after start: " + end.after(start));

        // A compact sorted int set
        IntSet set = new IntSet(new int[] {42, 7, Integer.MAX_VALUE, 7});
        System.out.println("int set: " + set);

        // An in-memory JNDI namespace
        Hashtable<String, Object> env = new Hashtable<>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, MemoryInitialContextFactory.class.getName());
        Context context = new InitialContext(env);
        context.createSubcontext("app");
        // Memory names are dot-separated, so this binds greeting inside the app subcontext created
        // just before.
        context.bind("app.greeting", "hello");
        System.out.println("jndi app.greeting: " + context.lookup("app.greeting"));

        // An HPP value written and read back
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        HppOutputStream out = new HppOutputStream(new DataOutputStream(bytes));
        // The UTF-8 form of grüße is 7 bytes, since ü and ß take two each, so the buffer holds the
        // two-byte type code 2, the length 7 and those bytes: 13 bytes in all.
        out.writeString("grüße");
        out.flush();
        HppInputStream in = new HppInputStream(
                new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())), new HppRegistry());
        System.out.println("hpp string: " + in.readString());
    }
}

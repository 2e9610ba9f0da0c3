package com.obrirex.allinsensorreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the backend stand-in (stubs/server/BackendStub.java) as a process on a free
 * loopback port and hands on the lines it prints, one per request.
 */
public class BackendStubProcess {

    private final Process process;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /** What the app's "ServerURL" preference is set to. */
    public final String url;

    /** readings: the stand-in's readings file, or null for none. */
    public BackendStubProcess(File readings) throws Exception {
        ProcessBuilder builder = readings == null
                ? new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java", "0")
                : new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/BackendStub.java", "0", readings.getPath());
        process = builder.redirectError(ProcessBuilder.Redirect.INHERIT).start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        Thread thread = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        String first = lines.poll(60, TimeUnit.SECONDS);
        assertTrue(String.valueOf(first), first != null && first.startsWith("BackendStub listening on 127.0.0.1:"));
        url = "http://127.0.0.1:" + first.substring(first.lastIndexOf(':') + 1);
    }

    public void stop() {
        process.destroy();
    }

    /** Forgets the lines printed so far. */
    public void clear() {
        lines.clear();
    }

    /** The next line, or null when none comes within the given seconds. */
    public String poll(int seconds) throws InterruptedException {
        return lines.poll(seconds, TimeUnit.SECONDS);
    }

    /** Waits for the stand-in's next line, checks its name and returns its fields. */
    public Map<String, String> next(String name) throws InterruptedException {
        String line = poll(20);
        assertNotNull("no request " + name, line);
        String[] parts = line.split(" ");
        assertEquals(line, name, parts[0]);
        Map<String, String> fields = new HashMap<>();
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
        }
        return fields;
    }
}

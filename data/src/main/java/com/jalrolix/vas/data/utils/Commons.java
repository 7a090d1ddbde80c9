/*
 * Keeps one settings object per module name, created on first request and loaded from the
 * classpath. Each later getInstance with the same name returns that same object, and getConfig
 * only reads the loaded Properties.
 */
package com.jalrolix.vas.data.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * The settings of one module, read once from the classpath file &lt;module&gt;.properties.
 */
public class Commons {

    /**
     * HashMap has no locking of its own, so every access goes through the synchronized
     * getInstance.
     */
    private static final HashMap<String, Commons> instances = new HashMap<>();
    private final String module;
    private final Properties config = new Properties();

    private Commons(String module) {
        this.module = module;
        try (InputStream in = Commons.class.getResourceAsStream("/" + module + ".properties")) {
            // A missing file is not an error; config stays empty, and every getConfig on it then
            // logs and returns null.
            if (in != null) {
                config.load(in);
            }
        } catch (IOException ex) {
            // The exception leaves getInstance, and computeIfAbsent stores nothing for that
            // module, so a later call reads the file again.
            throw new UncheckedIOException(ex);
        }
    }

    public static synchronized Commons getInstance(String module) {
        return instances.computeIfAbsent(module, Commons::new);
    }

    /**
     * A key that is not set is logged and gives null.
     */
    public String getConfig(String key, Logger logger) {
        String value = config.getProperty(key);
        if (value == null) {
            logger.error("Missing config " + key + " of module " + module);
            return null;
        }
        // Surrounding whitespace is dropped, so "460001 " and "460001" read the same.
        return value.trim();
    }
}

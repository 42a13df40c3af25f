package de.zalronix.contex.execution;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's execution context: a plain map of values kept for one thread.
 */
public class ExecutionContext {

    private final Map<String, Serializable> values = new HashMap<>();

    public Serializable get(String key) {
        return values.get(key);
    }

    public <T> T get(String key, Class<T> type) {
        return type.cast(values.get(key));
    }

    public void set(String key, Serializable value) {
        values.put(key, value);
    }
}

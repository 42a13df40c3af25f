package de.zalronix.contex.execution;

/**
 * Stand-in for the platform's context holder: one ExecutionContext per thread.
 */
public final class ExecutionContextHolder {

    private static final ThreadLocal<ExecutionContext> CONTEXT = ThreadLocal.withInitial(ExecutionContext::new);

    private ExecutionContextHolder() {
    }

    public static ExecutionContext get() {
        return CONTEXT.get();
    }
}

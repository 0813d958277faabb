/*
 * Shortens stack traces longer than 1024 elements by trying each delegate filter in turn and, when
 * none gets the trace down to the limit, cutting the result with a 1024-element buffer.
 */
package unnamed;

public final class StackTraceFilterChain implements StackTraceFilter {
    public final StackTraceFilter[] delegates;
    public final StackTraceBuffer traceBuffer;

    public StackTraceFilterChain(StackTraceFilter... delegates) {
        super();
        this.delegates = delegates;
        this.traceBuffer = new StackTraceBuffer(1024);
    }

    @Override
    public StackTraceElement[] trim(StackTraceElement[] elements) {
        if(elements.length <= 1024) {
            return elements;
        }
        StackTraceElement[] trimmed = elements;
        for(StackTraceFilter stackTraceFilter : this.delegates) {
            // Each delegate's result replaces the previous one, even a longer one. With 3000
            // elements, a first result of 2000 and a second of 800, the loop stops at 800.
            if(trimmed.length <= 1024) {
                break;
            }
            // Each delegate is tried on the full trace until one gets it small enough
            trimmed = stackTraceFilter.trim(elements);
        }
        if(trimmed.length > 1024) {
            trimmed = this.traceBuffer.trim(trimmed);
        }
        return trimmed;
    }
}

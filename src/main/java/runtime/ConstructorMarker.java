package runtime;

/**
 * Marks the synthetic constructors that default-argument callers use; never instantiated.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}

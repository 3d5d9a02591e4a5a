package metadata2;

import R0.g_2;

public final class MetadataInputBuffer extends g_2 {
    /**
     * Callers set timeUs; this class never assigns it after construction.
     */
    public long timeUs;

    public MetadataInputBuffer() {
        super(1);
    }
}

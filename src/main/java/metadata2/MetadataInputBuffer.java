/*
 * ExoPlayer decoder input buffer for metadata with an extra public timeUs field.
 */
package metadata2;

import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

public final class MetadataInputBuffer extends DecoderInputBuffer {
    public long timeUs;

    public MetadataInputBuffer() {
        super(1);
    }
}

/*
 * Turns a metadata input buffer into an ExoPlayer Metadata object.
 */
package metadata2;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataDecoder {
    Metadata decode(MetadataInputBuffer inputBuffer);
}

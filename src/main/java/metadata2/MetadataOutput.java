/*
 * Callback that receives each Metadata object passed to onMetadata.
 */
package metadata2;

import com.google.android.exoplayer2.metadata.Metadata;

public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}

package metadata2;

import com.google.android.exoplayer2.metadata.Metadata;

import com.google.android.exoplayer2.util.Assertions;

import java.nio.ByteBuffer;

/**
 * A base class for {@link MetadataDecoder} implementations.
 */
public abstract class SimpleMetadataDecoder implements MetadataDecoder {

    /**
     * Decodes the {@code inputBuffer} and produces a {@link Metadata} object.
     *
     * @param inputBuffer The buffer to decode.
     * @return The {@link Metadata} object produced from the {@code inputBuffer}, or null if the
     *     buffer is not to be decoded.
     */
    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;
        Assertions.checkNotNull(buffer);
        // The buffer must start at position 0 and be array-backed with offset 0, so indexes into
        // buffer.array() line up with buffer positions.
        Assertions.checkArgument(
                buffer.position() == 0
                        && buffer.hasArray()
                        && buffer.arrayOffset() == 0);
        // When inputBuffer.isDecodeOnly() is true, decodeMetadata is skipped and null is returned, so callers
        // must handle null.
        return inputBuffer.isDecodeOnly()
                ? null
                : decodeMetadata(inputBuffer, buffer);
    }

    /**
     * Decodes {@code data} and produces a {@link Metadata} object.
     *
     * @param inputBuffer The buffer to decode.
     * @param data The buffer's data.
     * @return A {@link Metadata} object containing the decoded metadata.
     */
    protected abstract Metadata decodeMetadata(MetadataInputBuffer inputBuffer, ByteBuffer data);
}

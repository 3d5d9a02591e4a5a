/*
 * Decodes a metadata buffer into an IcyInfo. The bytes are first turned into text by trying UTF-8
 * and then Latin-1. The text is then scanned for key='value'; pairs, and the values of the
 * StreamTitle and StreamUrl keys are kept, in any letter case. The raw bytes are always kept; when
 * neither charset decodes them, title and URL are null.
 */
package icy;

import com.google.android.exoplayer2.metadata.Metadata;
import metadata2.MetadataInputBuffer;
import metadata2.SimpleMetadataDecoder;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.common.base.Ascii;
import com.google.common.base.Charsets;

final public class IcyMetadataDecoder extends SimpleMetadataDecoder {
    /**
     * Each decoder is reset after every use, because a CharsetDecoder keeps state between calls.
     */
    private final CharsetDecoder utf8Decoder;
    private final CharsetDecoder latin1Decoder;

    public IcyMetadataDecoder() {
        utf8Decoder = Charsets.UTF_8.newDecoder();
        latin1Decoder = Charsets.ISO_8859_1.newDecoder();
    }

    /**
     * Both groups are lazy and DOTALL lets them span line breaks, so a value ends at its first ';
     * sequence; StreamTitle='A';StreamUrl='u'; yields two matches.
     */
    private static final Pattern metadataPattern = Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

    /**
     * Each finally block rewinds the buffer because decode consumes it, so the Latin-1 attempt and
     * the caller both start again from the first byte.
     */
    private String decodeWithFallback(ByteBuffer data) {
        try {
            return utf8Decoder.decode(data).toString();
        } catch (CharacterCodingException ignored) {
            // Let's try Latin-1 then..
        } finally {
            utf8Decoder.reset();
            ((Buffer) data).rewind();
        }

        try {
            return latin1Decoder.decode(data).toString();
        } catch (CharacterCodingException ignored) {
            // Give up and return null
        } finally {
            latin1Decoder.reset();
            ((Buffer) data).rewind();
        }

        return null;
    }

    @Override
    protected Metadata decodeMetadata(MetadataInputBuffer inputBuffer, ByteBuffer buffer) {
        String rawMetadata = decodeWithFallback(buffer);
        // This relies on the rewind in decodeWithFallback, so the copy covers the bytes from the
        // start up to the limit.
        byte[] rawData = new byte[buffer.limit()];
        buffer.get(rawData);

        if (rawMetadata == null) {
            return new Metadata(new IcyInfo(rawData, null, null));
        }

        String title = null;
        String url = null;
        Matcher matcher = metadataPattern.matcher(rawMetadata);
        // Each search resumes where the last match ended; a key that appears twice keeps its later
        // value.
        for (int index = 0; matcher.find(index); index = matcher.end()) {
            String key = matcher.group(1);
            String value = matcher.group(2);
            if (key != null) {
                switch (Ascii.toLowerCase(key)) {
                    case "streamtitle":
                        title = value;
                        break;
                    case "streamurl":
                        url = value;
                        break;
                }
            }
        }
        return new Metadata(new IcyInfo(rawData, title, url));
    }
}

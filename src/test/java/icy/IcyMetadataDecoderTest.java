/*
 * Decodes ICY stream metadata into an IcyInfo. StreamTitle and StreamUrl values are read from
 * between their quotes. Text is taken as UTF-8, or as ISO-8859-1 when the bytes are not valid
 * UTF-8, and the raw bytes are kept alongside.
 */
package icy;

import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import metadata2.MetadataInputBuffer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IcyMetadataDecoderTest {
  /**
   * Wraps the bytes as the input buffer's data and returns the first decoded entry, cast to
   * IcyInfo.
   */
  private static IcyInfo decode(byte[] bytes) {
    MetadataInputBuffer input = new MetadataInputBuffer();
    input.data = ByteBuffer.wrap(bytes);
    return (IcyInfo) new IcyMetadataDecoder().decode(input).get(0);
  }

  @Test
  public void readsTitleAndUrlInUtf8() {
    IcyInfo info = decode("StreamTitle='駐車場 – live';StreamUrl='https://example.org/a';".getBytes(StandardCharsets.UTF_8));
    assertEquals("駐車場 – live", info.title);
    assertEquals("https://example.org/a", info.url);
  }

  @Test
  public void fallsBackToLatin1() {
    // In ISO-8859-1, é is the single byte 0xE9, which is not valid UTF-8 on its own, so this input
    // can only pass through the Latin-1 fallback.
    byte[] bytes = "StreamTitle='Caf\u00e9';".getBytes(StandardCharsets.ISO_8859_1);
    IcyInfo info = decode(bytes);
    assertEquals("Caf\u00e9", info.title);
    // The input has no StreamUrl field, so url stays null.
    assertEquals(null, info.url);
    assertEquals(bytes.length, info.rawMetadata.length);
  }
}

/*
 * Checks three separate pieces. registerAllExtensions must put each Kotlin metadata extension into
 * a protobuf registry under its containing type and field number. Version.reader reads a count
 * followed by that many ints, and the version judges its compatibility with the current one.
 * ResourceLoader returns a stream for a classpath resource, or null for a missing one.
 */
package metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import org.junit.Test;
import resources.ResourceLoader;

public class MetadataTest {
  @Test
  public void registryFindsEachPropertyExtensionByNumber() {
    ExtensionRegistryLite registry = ExtensionRegistryLite.newInstance();
    MetadataExtensions.registerAllExtensions(registry);
    ProtoBuf.Property property = ProtoBuf.Property.getDefaultInstance();
    // Number 151 is used by both a Property extension and a Package extension, so the lookup
    // depends on the containing type as well as the number.
    assertEquals(MetadataExtensions.propertySetterAnnotation, registry.findLiteExtensionByNumber(property, 153));
    assertEquals(MetadataExtensions.compileTimeValue, registry.findLiteExtensionByNumber(property, 151));
    assertEquals(MetadataExtensions.packageFqName,
        registry.findLiteExtensionByNumber(ProtoBuf.Package.getDefaultInstance(), 151));
  }

  @Test
  public void readsVersionAndChecksCompatibility() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // The first int is the count of components that follow: 3 here, giving 1, 0 and 2, which read
    // as "1.0.2".
    out.writeInt(3);
    out.writeInt(1);
    out.writeInt(0);
    out.writeInt(2);
    Version version = Version.reader.readFrom(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals("1.0.2", version.toString());
    assertTrue(version.isCurrentCompatible());
    assertFalse(new Version(2, 0, 0).isCurrentCompatible());
    try {
      // Count 2 asks for two ints, but only one byte follows it, so the read has to fail with an
      // EOFException.
      Version.reader.readFrom(new ByteArrayInputStream(new byte[] {0, 0, 0, 2, 0}));
      throw new AssertionError("short stream read");
    } catch (Exception e) {
      assertTrue(e instanceof EOFException);
    }
  }

  @Test
  public void loadsResourceOrNull() throws Exception {
    ResourceLoader loader = new ResourceLoader();
    assertEquals('s', loader.openResource("robolectric.properties").read());
    assertNull(loader.openResource("no/such/file"));
  }
}

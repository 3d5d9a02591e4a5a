/*
 * Represents a metadata binary version as a list of ints, and isCurrentCompatible checks it
 * against CURRENT, which is 1.0.7. Reader parses a version from a stream as a big-endian int count
 * followed by that many ints, as DataInputStream reads them.
 */
package metadata;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.BinaryVersion;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;

public final class Version extends BinaryVersion
{
    public static final Reader reader = new Reader();
    public static final Version CURRENT = new Version(1, 0, 7);
    /**
     * new Version() passes an empty array, so this version has no numbers at all.
     */
    public static final Version EMPTY = new Version();

    public Version(int... ints)
    {
        // Copies the varargs array, so later changes to the caller's array cannot alter this
        // version.
        super(Arrays.copyOf(ints, ints.length));
        Intrinsics.checkNotNullParameter(ints, "numbers");
    }

    public boolean isCurrentCompatible()
    {
        return isCompatibleTo(CURRENT);
    }

    public static final class Reader
    {
        private Reader()
        {
        }
        public final Version readFrom(InputStream stream)
        {
            try
            {
                Intrinsics.checkNotNullParameter(stream, "stream");
                DataInputStream s = new DataInputStream(stream);
                // a count followed by that many version numbers
                Iterable iterable = new IntRange(1, s.readInt());
                Collection v = new ArrayList<Object>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
                Iterator iterator = iterable.iterator();
                while (iterator.hasNext())
                {
                    ((IntIterator) iterator).nextInt();
                    v.add(s.readInt());
                }
                int[] res = CollectionsKt.toIntArray(v);
                return new Version(Arrays.copyOf(res, res.length));
            }
            catch (IOException e)
            {
                // An IOException, including EOFException when the stream ends before all counted
                // ints are read, leaves readFrom unchecked.
                throw sneakyThrow(e);
            }
        }

        // rethrows a checked exception without declaring it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
        {
            throw (T) thrown;
        }
    }
}

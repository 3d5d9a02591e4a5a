/*
 * A base set of map entries that answers contains and remove only for Map.Entry arguments and
 * returns false for anything else. Entries are handed to abstract methods that subclasses
 * implement, with a non-null check first for lookups.
 */
package entryset;

import java.util.Map;

import kotlin.collections.AbstractMutableSet;
import kotlin.jvm.internal.Intrinsics;

public abstract class MapEntrySet extends AbstractMutableSet {
    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Map.Entry)) {
            return false;
        }
        return this.containsEntry((Map.Entry) element);
    }

    public final boolean containsEntry(Map.Entry element) {
        // Only a direct null call reaches this check, because contains rejects null through
        // instanceof.
        Intrinsics.checkNotNullParameter(element, "element");
        return this.containsEntryImpl(element);
    }

    public abstract boolean containsEntryImpl(Map.Entry entry);

    public abstract boolean removeEntry(Map.Entry entry);

    @Override
    public final boolean remove(Object element) {
        if (!(element instanceof Map.Entry)) {
            return false;
        }
        return this.removeEntry((Map.Entry) element);
    }

}

/*
 * Abstract integer source whose DEFAULT instance forwards each nextInt call to the platform-chosen
 * source returned by getInstance.
 */
package random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

import platform.PlatformSupport;

public abstract class RandomSource {
    public static final DefaultImpl DEFAULT = new DefaultImpl(null);

    public abstract int nextInt();

    /**
     * Delegates to the platform's default random source.
     */
    public static final class DefaultImpl extends RandomSource implements Serializable {
        public DefaultImpl(DefaultConstructorMarker marker) {
            this();
        }

        private DefaultImpl() {
        }

        @Override
        public int nextInt() {
            return getInstance().nextInt();
        }
    }

    /**
     * Static initializers run in order, so provider is set after DEFAULT; DefaultImpl reads it
     * only when nextInt is called.
     */
    private static final RandomSource provider = PlatformSupport.instance.defaultRandom();

    public static final RandomSource getInstance() {
        return provider;
    }

}

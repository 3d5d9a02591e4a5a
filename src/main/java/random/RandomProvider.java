package random;

import java.util.Random;

/**
 * A random source backed by a java.util.Random that subclasses supply.
 */
public abstract class RandomProvider extends RandomSource {
    public abstract Random getRandom();

    @Override
    public int nextInt() {
        return getRandom().nextInt();
    }
}

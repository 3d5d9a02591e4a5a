/*
 * Hands out the Random held by its own RandomStorage instance, created together with this
 * provider.
 */
package random;

import java.util.Random;

public final class PerThreadRandom extends RandomProvider {
    private final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        return this.storage.get();
    }
}

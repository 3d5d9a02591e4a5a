package platform;

import random.PerThreadRandom;
import random.RandomSource;

/**
 * What the platform supplies; here, the default random source.
 */
public class PlatformSupport {
    public static final PlatformSupport instance = new PlatformSupport();

    public RandomSource defaultRandom() {
        return new PerThreadRandom();
    }
}

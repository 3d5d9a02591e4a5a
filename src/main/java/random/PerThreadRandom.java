package random;

import java.util.Random;

public final class PerThreadRandom extends RandomProvider {
    private final RandomStorage storage = new RandomStorage();

    @Override
    public Random getRandom() {
        // The stored value is cast, so the storage must only ever hold Random instances.
        Object value = this.storage.get();
        return (Random) value;
    }
}

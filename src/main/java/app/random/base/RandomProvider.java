package app.random.base;

import java.util.Random;

/**
 * A source of java.util.Random for the providers in app.random (not used by any screen).
 */
public abstract class RandomProvider {
    public abstract Random getRandom();
}

package app.dispatch;

import java.util.Random;

/**
 * A per-thread value; kind 1 gives each thread its own Random (ThreadLocalRandomProvider).
 */
public final class ThreadLocalSupplier extends ThreadLocal<Object> {
    public final int kind;

    public ThreadLocalSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        return new Random();
    }
}

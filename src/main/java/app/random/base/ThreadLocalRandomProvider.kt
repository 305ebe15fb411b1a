/*
 * Returns the Random from randomHolder, casting it; any other value throws ClassCastException.
 */
package app.random.base

import app.dispatch.ThreadLocalSupplier
import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {
    @JvmField
    val randomHolder = ThreadLocalSupplier(1)

    override fun getRandom(): Random {
        return randomHolder.get() as Random

    }
}

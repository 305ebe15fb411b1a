/*
 * Returns the calling thread's ThreadLocalRandom, so threads never share one Random instance.
 */
package app.random.thread

import app.random.base.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class CurrentThreadRandomProvider : RandomProvider() {
    override fun getRandom(): Random = ThreadLocalRandom.current()
}

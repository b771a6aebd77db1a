package app.counter

import kotlinx.coroutines.yield

/** The block that a [CounterEmitter] runs in. */
class Block {
    /** Suspends the block once at [tag], so that other coroutines run before it goes on. */
    suspend fun pause(tag: Any?) = yield()
}

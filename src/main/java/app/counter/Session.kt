/*
 * Nests a host's atomic counter inside a session's shared state.
 */
package app.counter

import java.util.concurrent.atomic.AtomicInteger

/** A host's session; what its runs share stands in [shared]. */
class Session {
    val shared = Shared()
}

/** What every run on one host shares. */
class Shared {
    /**
     * Starts at zero.
     */
    val counter = AtomicInteger()
}

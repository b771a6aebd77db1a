/*
 * Holds a host's single session and its event flow.
 */
package app.counter

import kotlinx.coroutines.flow.MutableSharedFlow

/** Gives emitters the one session they share and the flow on which they emit [CountEvent]s. */
class EmitterHost {
    private val session = Session()

    /**
     * No replay: an event reaches only collectors already subscribed.
     */
    val events = MutableSharedFlow<CountEvent>()

    fun session(): Session = session
}

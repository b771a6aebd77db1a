/*
 * Drives CounterEmitter runs inside runBlocking while a collector records every CountEvent from
 * the host's flow, then checks each emitter's count and the events. Emitters on one host share its
 * counter, so counts keep rising across emitters.
 */
package app.counter

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

class CounterEmitterTest {
    private fun collect(host: EmitterHost, runs: suspend () -> Unit): List<CountEvent> = runBlocking {
        val events = mutableListOf<CountEvent>()
        // UNDISPATCHED runs the collector up to its first suspension inside collect, so it is
        // subscribed before runs() emits anything.
        val collector = launch(start = CoroutineStart.UNDISPATCHED) { host.events.collect { events += it } }
        runs()
        // Lets the collector append the last event before it is cancelled.
        yield()
        collector.cancel()
        events
    }

    @Test
    fun eachRunCountsOnAndEmitsItsTagHash() {
        val host = EmitterHost()
        val state = CounterState()
        val emitter = CounterEmitter(state, host, "clicks", notify = true)
        val counts = mutableListOf<Int>()

        val events = collect(host) {
            repeat(2) {
                with(emitter) { Block().invoke() }
                counts += state.count
            }
        }

        // Two runs on one host give counts 1 then 2, each echoed in its event.
        assertEquals(listOf(1, 2), counts)
        assertEquals(listOf(CountEvent("clicks", "clicks".hashCode(), 1), CountEvent("clicks", "clicks".hashCode(), 2)), events)
    }

    @Test
    fun nullTagHashesToZeroAndSilentEmittersStillShareTheCounter() {
        val host = EmitterHost()
        val silentState = CounterState()
        val silent = CounterEmitter(silentState, host, "quiet", notify = false)
        val loud = CounterEmitter(CounterState(), host, null, notify = true)

        val events = collect(host) {
            with(silent) { Block().invoke() }
            with(loud) { Block().invoke() }
        }

        assertEquals(1, silentState.count)
        // The silent emitter takes 1 and emits nothing; the loud one then takes 2, and its null
        // tag hashes to 0.
        assertEquals(listOf(CountEvent(null, 0, 2)), events)
    }
}

/*
 * Mutable count starting at zero; tests read it after each run.
 */
package app.counter

/** Holds the count that a [CounterEmitter] last took from its host's counter. */
class CounterState {
    var count: Int = 0
}

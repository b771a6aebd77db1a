package app.counter

class CounterEmitter(
    private val state: CounterState,
    private val host: EmitterHost,
    private val tag: Any?,
    private val notify: Boolean,
) {
    suspend fun Block.invoke() {
        // Takes the next value from the session's shared counter and keeps it in state.
        state.count = host.session().shared.counter.incrementAndGet()
        pause(tag)
        // A null tag gives hash code 0, and the count is read again after the pause.
        if (notify) host.events.emit(CountEvent(tag, tag.hashCode(), state.count))
    }
}

package app.counter

/** Emitted after a run: the emitter's tag, the tag's hash code and the count it reached. */
data class CountEvent(val tag: Any?, val hash: Int, val count: Int)

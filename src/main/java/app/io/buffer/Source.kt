package app.io.buffer

/**
 * A source read in passes: read returns the bytes moved into the sink, or -1 when none are left;
 * closeIfDone reports whether the source is finished (and closes it if so).
 */
interface Source {
  fun read(sink: Buffer, byteCount: Long): Long

  fun closeIfDone(): Boolean
}

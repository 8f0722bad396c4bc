package interpreter;

import java.util.concurrent.atomic.AtomicLongArray;

/** The cell memory: words addressed by byte, read and written atomically. */
final class Memory {

  /** Size in bytes */
  private final long limit;

  /** The words */
  private final AtomicLongArray words;

  /** Constructor: a memory of limit bytes, all zero */
  Memory(long limit) {
    this.limit = limit;
    // One long is kept per 8 bytes; a 1 MiB limit gives 131,072 words, and a limit that is not a
    // multiple of 8 drops its last partial word.
    words = new AtomicLongArray((int) (limit / 8));
  } // Init

  /** Address of the first cell; address 0 stays unused, as it is nil */
  long firstCell() {
    return 8L;
  } // firstCell

  /** Size in bytes */
  long limit() {
    return limit;
  } // limit

  /** Reads the word at loc */
  long read(long loc) {
    // loc / 8 picks the word, so any loc inside a word reads that whole word.
    return words.get((int) (loc / 8));
  } // read

  /** Writes the word at loc */
  void write(long loc, long value) {
    words.set((int) (loc / 8), value);
  } // write

  /** Sets the word at loc to value if it holds expected; true if it did */
  boolean cas(long loc, long expected, long value) {
    // Atomic: it fails, changing nothing, if the word no longer holds expected.
    return words.compareAndSet((int) (loc / 8), expected, value);
  } // cas
} // Memory

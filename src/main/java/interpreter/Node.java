package interpreter;

/**
 * Reads and writes the fields of a cell: a header word, then the two
 * fields. The header's bits 32 and 33 say that the first and second
 * field hold a reference rather than an int.
 */
final class Node {

  /** Header bit of a first field that holds a reference */
  private static final long FIRST_IS_REF = 1L << 32;

  /** Returns the first field of the cell at loc as a Long or a Ref */
  static Object firstChild(long loc, Memory mem, Frame unused) {
    // The frame is ignored; this is the same read as child with field 1.
    return child(loc, mem, 1);
  } // firstChild

  /** Returns the second field of the cell at loc as a Long or a Ref */
  static Object secondChild(long loc, Memory mem, Frame unused) {
    return child(loc, mem, 2);
  } // secondChild

  /** Returns field 1 or 2 of the cell at loc */
  static Object child(long loc, Memory mem, int field) {
    // Field 1 is at loc + 8 and field 2 at loc + 16, after the header at loc.
    long value = mem.read(loc + 8 * field);
    // Shifting by field - 1 picks bit 32 for field 1 and bit 33 for field 2.
    if ((mem.read(loc) & (FIRST_IS_REF << (field - 1))) != 0) {
      return new Ref(value);
    } // if
    return value;
  } // child

  /** Stores value, a Long or a Ref, into field 1 or 2 of the cell at loc */
  static void setChild(long loc, Memory mem, int field, Object value) {
    long bit = FIRST_IS_REF << (field - 1);
    long old;
    // The header's low bits may change under other threads (counts), so
    // the type bit goes in with a CAS.
    do {
      // The loop retries until the header is swapped with no change by others in between, so their
      // changes to other bits are kept.
      old = mem.read(loc);
    } while (!mem.cas(loc, old, value instanceof Ref ? old | bit : old & ~bit));
    // value must be a Long or a Ref; anything else fails the cast.
    mem.write(loc + 8 * field,
        value instanceof Ref ? ((Ref) value).address : (Long) value);
  } // setChild
} // Node

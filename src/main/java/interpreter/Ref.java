package interpreter;

/** A reference to a cell of the heap, or nil. */
public final class Ref {

  /** The nil reference */
  public static final Ref NIL = new Ref(0L);

  /** Byte address of the cell (0 for nil) */
  final long address;

  /** Constructor */
  Ref(long address) {
    this.address = address;
  } // Init

  @Override
  public boolean equals(Object o) {
    // Equality goes by address, so any Ref of address 0 equals NIL; code compares with equals, not
    // ==.
    return o instanceof Ref && ((Ref) o).address == address;
  } // equals

  @Override
  public int hashCode() {
    // This matches equals, so Refs work as keys of tempRoots and the memo table.
    return Long.hashCode(address);
  } // hashCode

  /** Prints nil as nil and a cell as (LEFT . RIGHT) */
  @Override
  public String toString() {
    if (address == 0L) {
      return "nil";
    } // if
    // Fields that are cells print the same way through their own toString.
    Memory memory = Interpreter.instance().memory;
    return "(" + Node.firstChild(address, memory, null) + " . "
        + Node.secondChild(address, memory, null) + ")";
  } // toString
} // Ref

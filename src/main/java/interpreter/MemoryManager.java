package interpreter;

/** Hands out the cells of a Memory and takes them back. */
abstract class MemoryManager {

  /** The memory managed */
  final Memory mem;

  /** Constructor */
  MemoryManager(Memory mem) {
    this.mem = mem;
  } // Init

  /** Returns the address of a free cell; frame leads to the roots */
  abstract long allocate(Frame frame);

  /** Collects garbage with the roots found from frame; true if it ran */
  boolean collect(Frame frame) {
    // A manager that keeps this never collects; false tells the caller nothing was freed.
    return false;
  } // collect

  /** Adds a count to the cell at loc (only a counting heap counts) */
  void retain(long loc) {
  } // retain

  /** Gives back a count of the cell at loc (only a counting heap counts) */
  void release(long loc) {
  } // release
} // MemoryManager

package interpreter;

abstract class HeapBase extends MemoryManager {

  /** Head of free list */
  long freeList;

  /** Lock object to coordinate updates to free list */
  final Object lock = new Object();

  /** Initializes the free list */
  HeapBase(Memory memory) {
    super(memory);
    initFreeList();
  }

  /** Initializes the free list, assuming all cells are empty */
  private void initFreeList() {
    freeList = 0L;
    // Cells are 24 bytes each, and a trailing fragment shorter than 24 bytes is never used. The
    // list is built by prepending, so the highest cell ends up at its head.
    for (long loc = mem.firstCell(); loc + 24L <= mem.limit();
        loc += 24L) {
      // The next-free link is stored in the word at offset 8. Zero marks the end of the list,
      // which assumes no cell sits at address 0.
      mem.write(loc + 8, freeList);
      freeList = loc;
    }
  }

  // Implements MemoryManager.allocate
  @Override
  final long allocate(Frame frame) {
    // The lock also guards the collection, so only one thread at a time can rebuild the list.
    synchronized (lock) {
      if (freeList == 0L) {
        collect(frame);
        if (freeList == 0L) {
          // GC didn't free any cells. Empty the memo table
          // (which takes some time) and try again
          Memo memo = Interpreter.instance().memo;
          // A second collection runs only when clearing could have dropped memo roots.
          if (!memo.table.isEmpty()) {
            memo.table.clear();
            collect(frame);
          } // if
          if (freeList == 0L) {
            // No memory was freed
            // Memory is exhausted: terminate the thread/program.
            Interpreter.fail(
                "Quandary heap ran out of memory",
                5);
          } // if
        } // if
      } // if
      // The head cell is unlinked while the lock is still held, so two threads can never be handed
      // the same cell.
      long cell = freeList;
      freeList = mem.read(cell + 8);
      return cell;
    } // synchronized
  } // allocate
} // HeapBase

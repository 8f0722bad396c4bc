package interpreter;

class RefCountHeap extends HeapBase {

  /** Constructor. Assumes that the memory is completely empty. */
  RefCountHeap(Memory memory) {
    super(memory);
  } // Init

  /** Decrements the reference count of address and frees it if necessary. */
  private void decrementAndFree(long loc) {
    long old;
    long rc;
    do {
      // Decrement the reference count
      old = mem.read(loc);
      // The low 32 bits of the header hold the reference count. The upper bits are kept unchanged
      // by the CAS loop.
      rc = old & 0xFFFFFFFFL;
      assert rc >= 1 : "Expected rc>=1";
    } while (!mem.cas(loc, old, (old & ~0xFFFFFFFFL) | (rc - 1)));
    rc--;
    if (rc != 0) {
      return;
    } // if

    // Cell is free. Decrement the reference count of each reachable cell too
    Object obj = Node.firstChild(loc, mem, null);
    if (obj instanceof Ref &&
        !obj.equals(Ref.NIL)) {
      decrementAndFree(((Ref) obj).address);
    } // if
    obj = Node.secondChild(loc, mem, null);
    if (obj instanceof Ref &&
        !obj.equals(Ref.NIL)) {
      decrementAndFree(((Ref) obj).address);
    } // if

    // Add freed location to free list
    synchronized (lock) {
      mem.write(loc + 8, freeList);
      freeList = loc;
    } // synchronized
    Scheduler.instance().free(loc);
  } // decrementAndFree

  // Implements MemoryManager.retain
  @Override
  final void retain(long loc) {
    long old;
    long rc;
    do {
      // Increment the reference count
      old = mem.read(loc);
      rc = old & 0xFFFFFFFFL;
      assert rc >= 0 : "Expected rc>=0";
    } while (!mem.cas(loc, old, (old & ~0xFFFFFFFFL) | (rc + 1)));
  } // retain

  // Implements MemoryManager.release
  @Override
  final void release(long loc) {
    decrementAndFree(loc);
  } // release
} // RefCountHeap

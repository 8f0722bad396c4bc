package interpreter;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

/** Mark-and-sweep trace-based GC */
class TracingCollector extends HeapBase {

  /** Controls the verbosity of tracing collector */
  private boolean verbose;

  /**
   * Constructor. This initializer assumes that the memory passed in is
   * completely empty.
   */
  TracingCollector(Memory mem, boolean verbose) {
    super(mem);
    this.verbose = verbose;
  } // Init

  // Implements MemoryManager.collect
  @Override
  final boolean collect(Frame frame) {
    // Tracing reads roots only from this thread's frame chain, so any forked thread would have its
    // live cells swept.
    if (!InterpreterThread.isSingleThreaded()) {
      System.out.println(
          "Unable to perform trace-based GC because multiple Quandary threads are running");
      return false;
    } // if
    if (verbose) {
      System.out.println("Starting GC");
    } // if

    // Queue of memory addresses to be traversed (ie traced).
    LinkedList worklist = new LinkedList();

    // Mark all live frames and their initial worklists
    markRoots(frame, worklist);

    // Trace live objects, marking reachable ones
    traceLive(worklist);

    // Sweep the memory, clearing all unmarked cells and unmarking marked
    // cells
    sweep();
    if (verbose) {
      System.out.println("Finished GC");
    } // if

    // Collection was successful
    return true;
  } // collect

  /** Performs the mark phase of mark-and-sweep GC */
  private void markRoots(Frame frame, Queue worklist) {
    // Number of roots traced
    int rootCount = 0;

    // Number of temp roots traced
    int tempRootCount = 0;

    // Number of memo roots traced
    int memoRootCount = 0;

    while (frame != null) {
      // Trace local variables
      for (Object obj : frame.bindings.values()) {
        // NIL references are skipped because they have no cell to trace.
        if (obj instanceof Ref && !obj.equals(Ref.NIL)) {
          worklist.add(((Ref) obj).address);
          rootCount++;
        } // if

      } // for

      for (Iterator iter = frame.tempRoots.keySet().iterator(); iter.hasNext(); ) {
        Ref t = (Ref) iter.next();
        assert !t.equals(Ref.NIL) : "Expected non-nil temp root";
        worklist.add(t.address);
        rootCount++;
        tempRootCount++;
      } // for

      frame = frame.parent;
    } // while

    // Memo keys and values count as roots, so memoized results survive a collection until the memo
    // table is cleared.
    for (Iterator iter = Interpreter.instance().memo.table.keySet().iterator();
        iter.hasNext();
        ) {
      RootSet roots = (RootSet) iter.next();
      for (Object obj : roots.entries) {
        if (obj instanceof Ref && !obj.equals(Ref.NIL)) {
          worklist.add(((Ref) obj).address);
          rootCount++;
          memoRootCount++;
        } // if
      } // for
    } // for

    for (Object obj : Interpreter.instance().memo.table.values()) {
      if (obj instanceof Ref && !obj.equals(Ref.NIL)) {
        worklist.add(((Ref) obj).address);
        rootCount++;
        memoRootCount++;
      } // if
    } // for

    if (verbose) {
      System.out.println(
          "Roots traced = "
              + rootCount
              + " (temp root(s): "
              + tempRootCount
              + ") (memoization root(s): "
              + memoRootCount
              + ")");
    } // if
  } // markRoots

  /** Traces all live objects and marks them as live */
  private void traceLive(Queue worklist) {
    // Number of live objects
    int liveCount = 0;

    while (!worklist.isEmpty()) {
      // PERF: use a hash set here?
      long cell = ((Long) worklist.remove()).longValue();

      long header = mem.read(cell);
      // The mark bit stops cycles and shared cells from being traced twice. A cell can sit on the
      // worklist more than once, and later copies are skipped here.
      if ((header & 1) != 0) {
        // Cell has already been traced
        continue;
      } // if

      // This cell is the address of a heap-allocated cell -- mark it as live
      liveCount++;
      mem.write(cell, header | 1);

      Object left = Node.firstChild(cell, mem, null);
      if (left instanceof Ref) {
        long a = ((Ref) left).address;
        // Address 0 is the nil reference, so it is never traced.
        if (a != 0L) {
          // This is a valid cell
          worklist.add(a);
        } // if
      } // if

      Object right = Node.secondChild(cell, mem, null);
      if (right instanceof Ref) {
        long a = ((Ref) right).address;
        if (a != 0L) {
          // This is a valid cell
          worklist.add(a);
        } // if
      } // if
    } // while
    if (verbose) {
      System.out.println("Tracing done (live objects = " + liveCount + ")");
    } // if
  } // traceLive

  /** Sweeps the memory - clearing all unmarked (dead) cells */
  private void sweep() {
    // The free list
    freeList = 0L;

    // Number of cells in the heap
    int cellCount = 0;

    // Number of dead cells in the heap
    int deadCellCount = 0;

    // Every 24-byte cell is visited, and the list is rebuilt from nothing, so any earlier free
    // list is thrown away.
    for (long loc = mem.firstCell(); loc + 24L <= mem.limit();
        loc += 24L) {
      cellCount++;
      long tag = mem.read(loc);
      // An unmarked cell was not reached during tracing, so it is reclaimed. Its header is zeroed
      // and it is prepended to the list.
      if ((tag & 1) == 0) {
        deadCellCount++;

        // Unused cell -- add to freelist
        mem.write(loc, 0);
        mem.write(loc + 8, freeList);
        freeList = loc;

        Scheduler.instance().free(loc);
      } // if
      else {
        // Live cell. Unmark it
        mem.write(loc, tag & ~1);
      } // else
    } // for
    if (verbose) {
      System.out.println(
          "Sweeping done (live cells = "
              + (cellCount - deadCellCount)
              + ", dead cells = "
              + deadCellCount
              + ")");
    } // if
  } // sweep
} // TracingCollector

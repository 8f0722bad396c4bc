package interpreter;

import java.util.HashSet;

/** Keeps the locks that acq takes on cells. */
final class Scheduler {

  /** The one scheduler */
  private static final Scheduler scheduler = new Scheduler();

  /** Addresses of the cells whose lock is taken */
  private final HashSet held = new HashSet();

  /** Returns the scheduler */
  static Scheduler instance() {
    return scheduler;
  } // instance

  /** Called before an operand thread starts; locks belong to cells, so
   * there is nothing to record. */
  void register(InterpreterThread thread) {
  } // register

  /** Called after an operand thread is joined. */
  void unregister(InterpreterThread thread) {
  } // unregister

  /** Takes the lock of the cell at loc; false if it is taken already */
  synchronized boolean acquire(long loc) {
    // add is false when the address is already present, so a second acquire fails even from the
    // holder.
    return held.add(loc);
  } // acquire

  /** Forgets any lock on the cell at loc (rel, or the cell was freed) */
  synchronized void free(long loc) {
    // Removing an address that is not held changes nothing.
    held.remove(loc);
  } // free
} // Scheduler

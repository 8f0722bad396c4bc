package interpreter;

/** Context information of an InterpreterThread. */
final class ThreadContext {

  /** The thread this context belongs to */
  InterpreterThread thread;

  /** Attaches this context to its thread */
  void attach(InterpreterThread thread) {
    // A second attach replaces the first thread.
    this.thread = thread;
  } // attach
} // ThreadContext

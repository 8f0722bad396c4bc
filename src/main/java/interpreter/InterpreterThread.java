package interpreter;

import java.util.HashSet;

/**
 * A Java thread that can also run in the interpreter. Provides support for
 * context switching so that only one InterpreterThread runs at any point in
 * time.
 */
public abstract class InterpreterThread extends Thread {

  /** Parent Quandary thread of this thread (null if none) */
  private InterpreterThread parent;

  /** Return value of this thread */
  protected Object result;

  /** Number of children this thread has currently */
  private int children;

  /** Context information */
  final ThreadContext context;

  /**
   * Nesting depth:
   *   0       -- main executable task or root of a thread evaluation
   *   1       -- builtin function
   *   &gt;= 2  -- nested builtin call
   */
  int depth;

  /** Whether the scheduler is currently enabled */
  private static boolean enabled;

  /** The Java thread that is allowed to execute */
  private static volatile InterpreterThread running;

  /** Lock object for coordinating context switches */
  private static Object runLock = new Object();

  /** Set of all the Quandary threads currently running */
  private static HashSet threads = new HashSet();

  /** Enables the scheduler */
  static void enable() {
    enabled = true;
  } // enable

  /** Initializes the scheduler */
  static void startScheduling() {
    if (enabled) {
      running = (InterpreterThread) Thread.currentThread();
      threads.clear();
      threads.add(running);
    } else {
      running = null;
      threads.clear();
    } // else
  } // startScheduling

  /**
   * Suspends the caller until it is allowed to execute again. If the caller
   * is not in depth 0, the method returns immediately.
   */
  final void awaitTurn() {
    // Only depth-0 threads wait for their turn. Builtins at depth 1 or more keep running inside
    // the caller's turn.
    if (enabled && depth == 0) {
      assert Thread.currentThread() == this;
      // This is a busy-wait on the volatile running field. It ends only when some hand-off selects
      // this thread.
      while (running != this) {
        Thread.yield();
      } // while
    } // if
  } // awaitTurn

  /**
   * Hands off execution to a randomly selected thread with probability 1/2.
   * Does nothing unless the caller is in depth 0 or 1. (This allows loops
   * implemented in builtins to be interleaved.)
   */
  final void maybeYield() {
    if (enabled && depth <= 1) {
      assert running == this;
      // A fair coin flip picks the next thread. On a hand-off any registered thread may be chosen,
      // including the caller itself.
      if (Interpreter.instance().random.nextInt(2) == 0) {
        handOffToRandom();
      } // if
    } // if
  } // maybeYield

  /**
   * Hands off execution to a randomly selected element of threads, or to
   * no thread if threads is empty.
   */
  private static void handOffToRandom() {
    synchronized (runLock) {
      if (threads.isEmpty()) {
        running = null;
      } else {
        Object[] array = threads.toArray();
        running = (InterpreterThread) array[
            Interpreter.instance().random.nextInt(array.length)];
      } // else
    } // synchronized
  } // handOffToRandom

  /** Registers thread. */
  private static void register(InterpreterThread thread) {
    if (enabled) {
      synchronized (runLock) {
        // The first thread to register becomes running when no thread holds the turn.
        if (running == null) {
          running = thread;
        } // if
        threads.add(thread);
      } // synchronized
    } // if
  } // register

  /** Unregisters thread. */
  private void unregister(InterpreterThread thread) {
    if (enabled) {
      synchronized (runLock) {
        threads.remove(thread);
        // A thread that leaves while holding the turn must pass it on, or every waiting thread
        // would spin forever.
        if (running == thread) {
          handOffToRandom();
        } // if
      } // synchronized
    } // if
  } // unregister

  /** Returns the current Quandary thread */
  public static InterpreterThread current() {
    return (InterpreterThread) Thread.currentThread();
  } // current

  /** Constructor for main thread. */
  InterpreterThread() {
    this(null);
  } // Init

  /**
   * Constructor for a general Quandary thread.
   *
   * @param parent   parent Quandary thread
   */
  public InterpreterThread(InterpreterThread parent) {
    this.parent = parent;
    if (this.parent != null) {
      this.parent.children++;
    } // if
    context = new ThreadContext();
    context.attach(this);
  } // Init

  @Override
  public final void run() {
    register(this);
    result = compute();
    unregister(this);
  } // run

  /** Runs the task of this thread. */
  public abstract Object compute();

  /** Create child interpreter threads and make them the current task */
  public final Object[] fork(InterpreterThread t1, InterpreterThread t2) {
    Scheduler.instance().register(t1);
    t1.start();
    Scheduler.instance().register(t2);
    t2.start();
    // The parent gives up its turn while it blocks in join. If it kept the turn, the children,
    // which await their turn, could never run.
    unregister(this);
    Object r1 = t1.joinResult();
    Scheduler.instance().unregister(t1);
    Object r2 = t2.joinResult();
    // The parent registers again only after both joins, so it competes for the turn once more.
    register(this);
    Scheduler.instance().unregister(t2);
    return new Object[] { r1, r2 };
  } // fork

  /** Waits for a thread to finish and returns its result */
  private Object joinResult() {
    try {
      join();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } // catch
    // The parent's child count is decremented without a lock, so only the forking parent should
    // call this.
    parent.children--;
    return result;
  } // joinResult

  /**
   * Returns true if the calling thread is the only Quandary thread that is
   * still running, that is, it has no children. If this method returns true,
   * there is no danger of deadlock.
   */
  static boolean isSingleThreaded() {
    InterpreterThread current = (InterpreterThread) Thread.currentThread();
    assert current.children == 0 : "Expected currentThread.children==0";
    // A thread counts as single-threaded only if it has no parent, so forked threads never run a
    // tracing collection.
    return current.parent == null;
  } // isSingleThreaded
} // InterpreterThread

package interpreter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import script.FuncDef;
import script.Parser;
import script.Program;
import script.ProgramError;
import script.SourceLoc;
import script.ValueType;

/**
 * Reads, parses and checks a program, runs main(ARG) and prints its value.
 * Holds what the run shares: the heap, the memo table and the builtins.
 */
public final class Interpreter {

  /** How to start it */
  private static final String USAGE = "Usage: java -jar interpreter.jar"
      + " [-gc tracing|refcount] [-heap BYTES] [-verbose] [-reference] [-sched] FILE ARG";

  /** The running interpreter */
  private static Interpreter interpreter;

  /** The heap of cells */
  MemoryManager heap;

  /** The memory of the heap */
  Memory memory;

  /** Remembered calls */
  final Memo memo = new Memo();

  /** Source of randomInt and of the scheduler's choices */
  final Random random = new Random();

  /** The program run */
  private Program program;

  /** Whether -reference was given */
  private boolean reference;

  /** Returns the running interpreter */
  public static Interpreter instance() {
    return interpreter;
  } // instance

  /**
   * Runs a program: see USAGE.
   *
   * @param args the command line
   */
  public static void main(String[] args) {
    // Set before anything else, since Memo and Ref.toString reach the run through instance().
    interpreter = new Interpreter();
    // Any other error of the run stops it with code 4
    Thread.setDefaultUncaughtExceptionHandler((thread, e) ->
        fail(e.getMessage() == null ? e.toString() : e.getMessage(), 4));
    // Defaults: tracing collection and a heap of 1L << 20 = 1,048,576 bytes.
    String gc = "tracing";
    long heapSize = 1L << 20;
    boolean verbose = false;
    // Java needs arg assigned on every path; fail exits, but the language does not count that as
    // ending a path.
    long arg = 0L;
    int i = 0;
    try {
      // Only the words before the last two are options; the last two are always FILE and ARG.
      for (; i < args.length - 2; i++) {
        switch (args[i]) {
          case "-gc":
            // An option whose value would be FILE moves i past args.length - 2, which the check
            // below rejects.
            gc = args[++i];
            break;
          case "-heap":
            heapSize = Long.parseLong(args[++i]);
            break;
          case "-verbose":
            verbose = true;
            break;
          case "-reference":
            interpreter.reference = true;
            break;
          case "-sched":
            InterpreterThread.enable();
            break;
          default:
            fail(USAGE, 1);
        } // switch
      } // for
      // This also catches a -gc value other than the two collectors.
      if (i != args.length - 2 || !gc.matches("tracing|refcount")) {
        fail(USAGE, 1);
      } // if
      arg = Long.parseLong(args[i + 1]);
    } catch (NumberFormatException e) {
      fail(USAGE, 1);
    } // catch
    // Exit codes are 1 for usage, reading and syntax, 2 for builtin setup, and 4 for any error of
    // the run.
    try {
      interpreter.program = new Parser(Files.readString(Path.of(args[i]))).parse();
    } catch (IOException | InvalidPathException e) {
      fail("Cannot read " + args[i] + ": " + e, 1);
    } catch (ProgramError e) {
      fail(e.getMessage(), 1);
    } // catch
    try {
      interpreter.program.initBuiltins();
    } catch (ProgramError e) {
      fail(e.getMessage(), 2);
    } // catch
    // The heap is made only after the program checks out, and before the task that uses it starts.
    interpreter.memory = new Memory(heapSize);
    interpreter.heap = gc.equals("tracing")
        ? new TracingCollector(interpreter.memory, verbose)
        : new RefCountHeap(interpreter.memory);
    // The program runs on its own thread; main waits for it and prints its result.
    EvaluationTask task = new EvaluationTask(interpreter, arg);
    task.start();
    try {
      task.join();
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    } // catch
    System.out.println(task.result);
  } // main

  /**
   * Prints message to standard error and ends the program with code.
   *
   * @param message what went wrong
   * @param code the exit code
   */
  public static void fail(String message, int code) {
    System.err.println(message);
    System.exit(code);
  } // fail

  /** Returns true if -reference was given: programs are typed more strictly */
  public boolean isReferenceInterpreter() {
    return reference;
  } // isReferenceInterpreter

  /** Returns the function of the program named name, or null */
  public FuncDef findFunction(String name) {
    return program.findFunction(name);
  } // findFunction

  /** Returns the function of the program whose id is id, or null */
  public FuncDef findFunctionById(long id) {
    return program.findFunctionById(id);
  } // findFunctionById

  /** Returns the memo table */
  public Memo cache() {
    return memo;
  } // cache

  /**
   * Runs a builtin.
   *
   * @param name the builtin
   * @param args the argument values
   * @param env the frame of the call
   * @param loc where it is called
   * @return its value, or null if there is no such builtin
   */
  public Object callBuiltin(String name, List args, Env env, SourceLoc loc) {
    // Every builtin call is a scheduling point, before it does its work.
    InterpreterThread thread = InterpreterThread.current();
    step(thread);
    // This is null when the builtin is called with no arguments.
    Object arg = args.isEmpty() ? null : args.get(0);
    if (name.equals("acq")) {
      // Waits outside the builtin's depth, so that with -sched the turn goes
      // on to the holder of the lock
      while (!Scheduler.instance().acquire(((Ref) arg).address)) {
        Thread.yield();
        step(thread);
      } // while
      return 1L;
    } // if
    // Field 1 is for left, first and setLeft, and 2 for right, rest and setRight; other builtins
    // ignore it.
    int field = name.equals("left") || name.equals("first") || name.equals("setLeft") ? 1 : 2;
    // finally lowers depth on every exit, including a nil error thrown by address.
    thread.depth++;
    try {
      switch (name) {
        case "left":
        case "right":
        case "first":
        case "rest":
          return Node.child(address(arg, name, loc), memory, field);
        case "setLeft":
        case "setRight":
          long cell = address(arg, name, loc);
          // The new value is retained before the old one is released, so setting a field to the
          // cell it already holds never drops that cell's count to zero in between.
          Object old = Node.child(cell, memory, field);
          retain(args.get(1));
          Node.setChild(cell, memory, field, args.get(1));
          if (old instanceof Ref) {
            release((Ref) old);
          } // if
          return 1L;
        case "isAtom":
          return arg instanceof Long ? 1L : 0L;
        case "isNil":
          return Ref.NIL.equals(arg) ? 1L : 0L;
        case "rel":
          // Returns 1 whether or not the lock was held.
          Scheduler.instance().free(((Ref) arg).address);
          return 1L;
        case "randomInt":
          // The result lies in [0, bound); a bound of zero or less throws.
          return random.nextLong((Long) arg);
        case "isReferenceInterpreter":
          return reference ? 1L : 0L;
        // Null tells the caller there is no builtin of that name.
        default:
          return null;
      } // switch
    } finally {
      thread.depth--;
    } // finally
  } // callBuiltin

  /** Returns the address of the cell ref; nil stops the program */
  private static long address(Object ref, String name, SourceLoc loc) {
    // Uncaught, this ends the run with code 4 through the handler set in main.
    if (Ref.NIL.equals(ref)) {
      throw new RuntimeException(name + " of nil at " + loc);
    } // if
    return ((Ref) ref).address;
  } // address

  /** With -sched, waits for the turn and may hand it on, then waits again */
  private static void step(InterpreterThread thread) {
    // The second wait covers a hand-over in maybeYield: the thread goes on only once the turn is
    // back.
    thread.awaitTurn();
    thread.maybeYield();
    thread.awaitTurn();
  } // step

  /**
   * Allocates a cell. It comes with one count for the program, and holds
   * one of each cell it points at.
   *
   * @param left its first field
   * @param right its second field
   * @param env the frame that leads to the roots
   * @return the new cell
   */
  public Ref cons(Object left, Object right, Env env) {
    step(InterpreterThread.current());
    // allocate may collect with the roots found from env; left and right are not yet in the cell,
    // so only env keeps them alive here.
    long cell = heap.allocate(env);
    // The count for the program comes first; then each Ref field gets the count the cell holds,
    // before it is stored.
    heap.retain(cell);
    retain(left);
    retain(right);
    Node.setChild(cell, memory, 1, left);
    Node.setChild(cell, memory, 2, right);
    return new Ref(cell);
  } // cons

  /** Adds a count to value if it is a cell */
  void retain(Object value) {
    // Longs and nil have no count.
    if (value instanceof Ref && !value.equals(Ref.NIL)) {
      heap.retain(((Ref) value).address);
    } // if
  } // retain

  /**
   * Gives back a count of a cell (free); nil is left alone.
   *
   * @param ref the cell
   */
  public void release(Ref ref) {
    if (!ref.equals(Ref.NIL)) {
      heap.release(ref.address);
    } // if
  } // release

  /**
   * Returns the narrowest type of a value: nil is a List, and a cell is a
   * NonEmptyList when its second fields lead to nil.
   *
   * @param value a Long or a Ref
   * @return its type
   */
  public ValueType valueTypeOf(Object value) {
    if (value instanceof Long) {
      return ValueType.INT;
    } // if
    Object rest = value;
    // A chain longer than the heap has cells is a cycle
    for (long n = memory.limit() / 24;
        n >= 0 && rest instanceof Ref && !rest.equals(Ref.NIL); n--) {
      rest = Node.child(((Ref) rest).address, memory, 2);
    } // for
    // A chain ending in an int, or one still going after the last step, is only a non-nil
    // reference.
    if (!rest.equals(Ref.NIL)) {
      return ValueType.NON_NIL_REF;
    } // if
    // Nil alone is a List; a chain from a cell that ends in nil is non-empty.
    return value.equals(Ref.NIL) ? ValueType.LIST : ValueType.NON_EMPTY_LIST;
  } // valueTypeOf
} // Interpreter

package interpreter;

import script.Program;

final class EvaluationTask extends InterpreterThread {

  private long arg;

  private Interpreter interpreter;

  EvaluationTask(Interpreter interpreter, long arg) {
    this.interpreter = interpreter;
    this.arg = arg;
  }

  @Override
  public final Object compute() {
    // Allocate a root frame
    Env frame = new Env(null);

    // Start scheduling
    InterpreterThread.startScheduling();

    // Execute the program and save the result
    Object result = Program.runMain(arg, frame);

    // Run a collection with the root frame
    interpreter.heap.collect(frame);

    return result;
  }
} // EvaluationTask

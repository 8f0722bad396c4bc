package interpreter;

import script.Program;

final class EvaluationTask extends InterpreterThread {

  private long address;

  private Interpreter interpreter;

  EvaluationTask(Interpreter interpreter, long address) {
    this.interpreter = interpreter;
    this.address = address;
  }

  @Override
  public final Object compute() {
    // Allocate a root frame
    Env frame = new Env(null);

    // Start scheduling
    InterpreterThread.startScheduling();

    // Execute the program and save the result
    Object result = Program.runMain(address, frame);

    // Run a collection with the root frame
    interpreter.heap.collect(frame);

    return result;
  }
} // EvaluationTask

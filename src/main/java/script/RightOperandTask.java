package script;

/**
 * An InterpreterThread that evaluates the right-hand side of a
 * BinaryExpr.
 */
final class RightOperandTask extends interpreter.InterpreterThread {

   /**
    * Dependent binary expression.
    */
   private ParallelBinaryExpr owner;

   /**
    * The environment in which the expression is evaluated.
    */
   private interpreter.Env env;

   /**
    * Constructs a new evaluation task.
    * 
    * @param owner the expression whose right operand is evaluated
    * @param parent parent task
    * @param isLeft unused
    * @param env Env in which the operand is evaluated
    */
   RightOperandTask(ParallelBinaryExpr owner,
                    interpreter.InterpreterThread parent,
                    boolean isLeft,
                    interpreter.Env env) {
      // The parent is the thread that forked this task.
      super(parent);
      this.owner = owner;
      this.env = env;
   }

   // Inherit javadoc
   public final Object compute() {
      // Runs on the forked task against the same Env as the left operand, so the two operands must
      // not depend on each other's side effects.
      return owner.right.evaluate(env);
   }
}

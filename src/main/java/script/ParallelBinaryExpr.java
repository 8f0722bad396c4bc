package script;

/**
 * A <code>BinaryExpr</code> that evaluates its operands in
 * parallel, before executing the operator.
 * 
 * The grammar is:
 * 
 * <pre><code>
 * [expr + expr]
 * [expr - expr]
 * [expr * expr]
 * [expr . expr]
 * </code></pre>
 */
public final class ParallelBinaryExpr extends BinaryExpr {

   /**
    * Constructs a new ParallelBinaryExpr.
    * 
    * @param copyFrom the <code>BinaryExpr</code> being wrapped
    *  for parallel execution
    * @param loc the SourceLoc at which this expression starts
    */
   public ParallelBinaryExpr(BinaryExpr copyFrom,
                             SourceLoc loc) {
      // The operands and operator are shared with the wrapped expression, but the location comes
      // from the bracketed form.
      super(copyFrom.left,
            copyFrom.op,
            copyFrom.right,
            loc);
   }

   // Inherit javadoc
   public final String toString() {
      return "[" + infix() + "]";
   }

   // Inherit javadoc
   final Object evaluate(interpreter.Env env) {
      // The boolean flag is ignored by both task constructors.
      LeftOperandTask leftTask =
         new LeftOperandTask(this,
                             interpreter.InterpreterThread.current(),
                             true,
                             env);
      RightOperandTask rightTask =
         new RightOperandTask(this,
                              interpreter.InterpreterThread.current(),
                              false,
                              env);
      // Both operands are computed by forked tasks; results[0] is taken as the left value and
      // results[1] as the right, as apply expects.
      Object[] results =
         interpreter.InterpreterThread.current().fork(leftTask,
                                                      rightTask);
      // Do the op
      return apply(results[0],
                   op,
                   results[1],
                   env);
   }
}

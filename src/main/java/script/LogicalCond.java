package script;

/**
 * A condition represented in terms of its subconditions.
 * 
 * <pre><code>
 * cond = cond && cond
 * cond = cond || cond
 * </code></pre>
 */
public final class LogicalCond extends Cond {

   /**
    * Left subcondition.
    */
   private Cond left;

   /**
    * Logical operation to apply: 1 for AND, 2 for OR.
    */
   private int op;

   /**
    * Right subcondition.
    */
   private Cond right;

   /**
    * Constructs a new logical operation condition.
    * 
    * @param left the left-hand side condition
    * @param op the operation
    * @param right the right-hand side condition
    * @param loc the source location at which this condition starts.
    */
   public LogicalCond(Cond left,
                      int op,
                      Cond right,
                      SourceLoc loc) {
      super(loc);
      this.left = left;
      this.op = op;
      this.right = right;
   }

   // Inherit javadoc
   public final String toString() {
      return "(" + left +
         (op == 1 ? " && " : " || ") +
         right + ")";
   }

   // Inherit javadoc
   final void check(Scope scope) {
      // Both sides are always checked, even though evaluation may skip the right one.
      left.check(scope);
      right.check(scope);
   }

   // Inherit javadoc
   final boolean evaluate(interpreter.Env env) {
      // NOTE: Parts of the condition not evaluated because of
      // short circuits still MUST be checked by the Checker.
      switch (op) {
         case 1:
            return left.evaluate(env) && right.evaluate(env);

         case 2:
            return left.evaluate(env) || right.evaluate(env);
      }
      // Unreachable for valid operators
      throw new RuntimeException("Unreachable in LogicalCond.eval");
   }
}

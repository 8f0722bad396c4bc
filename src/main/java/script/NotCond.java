package script;

/**
 * A condition that is the negation of another condition.
 * 
 * <pre><code>
 * cond = ! ( cond )
 * </code></pre>
 */
public final class NotCond extends Cond {

   /**
    * Condition to negate.
    */
   private Cond operand;

   /**
    * Constructs a new logical not condition.
    * 
    * @param operand the operand of the condition
    * @param loc the source location at which this condition
    * starts.
    */
   public NotCond(Cond operand,
                  SourceLoc loc) {
      super(loc);
      this.operand = operand;
   }

   // Inherit javadoc
   public final String toString() {
      return "!(" + operand + ")";
   }

   // Inherit javadoc
   final void check(Scope scope) {
      operand.check(scope);
   }

   // Inherit javadoc
   final boolean evaluate(interpreter.Env env) {
      // The operand is always evaluated exactly once.
      return !operand.evaluate(env);
   }
}

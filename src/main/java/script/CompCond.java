package script;

/**
 * A condition represented by a comparison between two expressions.
 * 
 * <pre><code>
 * cond -> expr <= expr
 * cond -> expr >= expr
 * cond -> expr == expr
 * cond -> expr != expr
 * cond -> expr < expr
 * cond -> expr > expr
 * </code></pre>
 */
public final class CompCond extends Cond {

   /**
    * Left expression of the comparison.
    */
   private Expr left;

   /**
    * The comparison operator being performed.  Must be one of
    * 1 (<=), 2 (>=), 3 (==), 4 (!=), 5 (<) and 6 (>).
    */
   private int op;

   /**
    * Right expression of the comparison.
    */
   private Expr right;

   /**
    * Constructs a new comparison condition.
    * 
    * @param left left side expression
    * @param op the operation
    * @param right right side expression
    * @param loc the source location at which this condition
    * starts.
    */
   public CompCond(Expr left,
                   int op,
                   Expr right,
                   SourceLoc loc) {
      super(loc);
      this.left = left;
      this.op = op;
      this.right = right;
   }

   // Inherit javadoc
   public final String toString() {
      String opSym = null;
      switch (op) {
         case 1:
            opSym = "<=";
            break;

         case 2:
            opSym = ">=";
            break;

         case 3:
            opSym = "==";
            break;

         case 4:
            opSym = "!=";
            break;

         case 5:
            opSym = "<";
            break;

         case 6:
            opSym = ">";
            break;
      }

      return "(" + left + " " + opSym + " " + right + ")";
   }

   // Inherit javadoc
   final void check(Scope scope) {
      left.check(scope);
      right.check(scope);
      // Every comparison operator, including == and !=, takes INT operands only, so references
      // cannot be compared.
      ValueType.requireType(left.typeOf(scope), ValueType.INT,
                            location);
      ValueType.requireType(right.typeOf(scope), ValueType.INT,
                            location);
   }

   // Inherit javadoc
   final boolean evaluate(interpreter.Env env) {
      switch (op) {
         case 1:
            // Each case evaluates left before right, once each.
            return ((Long) left.evaluate(env)).longValue() <=
               ((Long) right.evaluate(env)).longValue();

         case 2:
            return ((Long) left.evaluate(env)).longValue() >=
               ((Long) right.evaluate(env)).longValue();

         case 3:
            return ((Long) left.evaluate(env)).longValue() ==
               ((Long) right.evaluate(env)).longValue();

         case 4:
            return ((Long) left.evaluate(env)).longValue() !=
               ((Long) right.evaluate(env)).longValue();

         case 5:
            return ((Long) left.evaluate(env)).longValue() <
               ((Long) right.evaluate(env)).longValue();

         case 6:
            return ((Long) left.evaluate(env)).longValue() >
               ((Long) right.evaluate(env)).longValue();
      }
      // Unreachable for valid operators
      throw new RuntimeException("Unreachable in CompCond.eval");
   }
}

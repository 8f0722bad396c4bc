package script;

/**
 * An expression that negates (i.e., multiplies by -1) the result of
 * another expression.
 * 
 * The grammar is
 * 
 * <code>- expr</code>
 */
public final class NegateExpr extends Expr {

   /**
    * The expression to negate.
    * This expression must produce a value of an <code>int</code>
    * type.
    */
   private Expr operand;

   /**
    * Constructs a new negation expression.
    * 
    * @param operand the operand of sign switching
    * @param loc the source location of the expression.
    */
   public NegateExpr(Expr operand,
                     SourceLoc loc) {
      super(loc);
      this.operand = operand;
   }

   // Inherit javadoc
   public final String toString() {
      return "-(" + operand + ")";
   }

   // Inherit javadoc
   final ValueType typeOf(Scope scope) {
      return ValueType.INT;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      operand.check(scope);
      // The operand is checked before its type is asked for, so an undeclared name fails with a
      // lookup error rather than a type mismatch.
      ValueType.requireType(operand.typeOf(scope),
                            ValueType.INT, location);
   }

   // Inherit javadoc
   final Object evaluate(interpreter.Env env) {
      // Unboxing assumes the operand evaluates to a Long, which check enforces through INT.
      // Negating Long.MIN_VALUE wraps back to itself.
      return -((Long) operand.evaluate(env)).longValue();
   }
}

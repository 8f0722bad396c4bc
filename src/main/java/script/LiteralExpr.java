package script;

/**
 * An expression for a literal value.
 * May be either integer or reference (nil).
 */
public final class LiteralExpr extends Expr {

   /**
    * A <code>interpreter.Ref</code> or <code>long</code> representing
    * the literal value.
    */
   private Object value;

   /**
    * Constructs a nil literal expression.
    * 
    * @param loc the source location at which this expression 
    * starts.
    */
   public LiteralExpr(SourceLoc loc) {
      super(loc);
      value = interpreter.Ref.NIL;
   }

   /**
    * Constructs a integer literal expression.
    * 
    * @param val the value of the integer.
    * @param loc the source location at which this expression 
    * starts.
    */
   public LiteralExpr(long val,
                      SourceLoc loc) {
      super(loc);
      // Autoboxed to Long, which the Long casts at run time depend on.
      value = val;
   }

   // Inherit javadoc
   public final String toString() {
      return value.toString();
   }

   // Inherit javadoc
   final ValueType typeOf(Scope scope) {
      // Only the nil literal holds a Ref; in the reference interpreter nil is typed as an
      // empty-capable LIST so it can end a cons chain.
      if (value.equals(interpreter.Ref.NIL)) {
         if (interpreter.Interpreter.instance().isReferenceInterpreter())
            return ValueType.LIST;
         else
            return ValueType.REF;
      }
      else
         return ValueType.INT;
   }

   // Inherit javadoc
   final void check(Scope scope) {
   } // Nothing to check

   // Inherit javadoc
   final Object evaluate(interpreter.Env env) {
      // The same instance is returned on every evaluation and is never pinned.
      return value;
   }
}

package script;

/**
 * A release statement, explicitly freeing memory.
 * 
 * The grammar is: <code>rel expr .</code>
 */
public final class ReleaseStmt extends Statement {

   /**
    * The expression whose referenced value is freed.
    * Must be of a reference type.
    */
   private Expr operand;

   /**
    * Constructs a new release statement.
    * 
    * @param operand the operand of releasing
    * @param loc the source location at which this statement
    * starts.
    */
   public ReleaseStmt(Expr operand,
                      SourceLoc loc) {
      super(loc);
      this.operand = operand;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      operand.check(scope);
      // The reference interpreter refuses to release anything that might be nil, while the other
      // interpreter accepts any reference.
      ValueType.requireType(operand.typeOf(scope),
                            interpreter.Interpreter.instance().isReferenceInterpreter() ? ValueType.NON_NIL_REF : ValueType.REF,
                            location);
   }

   // Inherit javadoc.
   final void execute(interpreter.Env env) {
      interpreter.Ref val = (interpreter.Ref) operand.evaluate(env);
      interpreter.Interpreter.instance().release(val);
      // Unpinning happens after release, so the value stays pinned while it is being freed.
      env.unpin(val);
   }
}

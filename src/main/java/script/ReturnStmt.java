package script;

/**
 * A return statement, ending its function with a value.
 * 
 * The grammar is: <code>return expr ;</code>
 */
public final class ReturnStmt extends Statement {

   /**
    * The expression whose value is returned.
    */
   private Expr value;

   /**
    * Constructs a new return statement.
    * 
    * @param value the expression to return
    * @param loc the source location at which this statement
    * starts.
    */
   public ReturnStmt(Expr value,
                     SourceLoc loc) {
      super(loc);
      this.value = value;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      // The value expression is checked in the same scope before its type is asked for.
      value.check(scope);
      // The returned type must fit the result type declared for the enclosing function; a
      // NonEmptyList returned where Ref is declared passes.
      ValueType.requireType(value.typeOf(scope),
                            scope.enclosing.decl.type, location);
   }

   // Inherit javadoc.
   final void execute(interpreter.Env env) {
      // Return travels as an exception so it unwinds every enclosing statement until something
      // catches it.
      throw new interpreter.Return(value.evaluate(env));
   }
}

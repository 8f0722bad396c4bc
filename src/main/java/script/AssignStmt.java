package script;

/**
 * An assignment statement.
 * 
 * The grammar is: <code>var expr .</code>
 */
public final class AssignStmt extends Statement {

   /**
    * Name of the variable to store the value into.
    */
   private String varName;

   /**
    * The expression to evaluate, and whose value is to be stored.
    */
   private Expr value;

   /**
    * Constructs a new assignment statement.
    * 
    * @param varName the name of the variable to assign to.
    * @param value the expression to assign.
    * @param loc the source location at which this statement
    * starts.
    */
   public AssignStmt(String varName,
                     Expr value,
                     SourceLoc loc) {
      super(loc);
      this.varName = varName;
      this.value = value;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      value.check(scope);
      // The value must fit the declared type of the target variable; mutability is tested only
      // after the types agree.
      ValueType.requireType(value.typeOf(scope),
                            scope.lookupVariable(varName, location).type, location);

      // Assigning to a variable declared immutable is rejected during checking, not at run time.
      if (!scope.lookupVariable(varName, location).mutable)
         throw new ProgramError("Can't write to immutable variable " +
                                varName + " at " + location);
   }

   // Inherit javadoc.
   final void execute(interpreter.Env env) {
      Object val = value.evaluate(env);
      // The environment now holds the value, so the pin taken during evaluation is dropped.
      env.set(varName, val);
      env.unpin(val);
   }
}

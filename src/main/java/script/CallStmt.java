package script;

/**
 * An call statement. Invokes a function, discarding its result.
 * 
 * The grammar is:
 * 
 * <code>call .</code>
 */
public final class CallStmt extends Statement {

   /**
    * The function call whose result to discard.
    */
   private CallExpr call;

   /**
    * Constructs a new call statement.
    * 
    * @param call the call expression.
    */
   public CallStmt(CallExpr call) {
      super(call.location);
      this.call = call;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      call.check(scope);
      // A call statement discards its result, so only a mutable function, which may have side
      // effects, is allowed here.
      if (!call.resolve(scope).decl.mutable) {
         throw new ProgramError("Can't call immutable function " +
                                call.resolve(scope).decl.name +
                                " from call statement at " +
                                location);
      }
   }

   // Inherit javadoc.
   final void execute(interpreter.Env env) {
      Object result = call.evaluate(env);
      // The discarded result is unpinned so it does not stay held by the environment.
      env.unpin(result);
   }
}

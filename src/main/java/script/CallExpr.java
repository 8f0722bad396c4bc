package script;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An expression for a function call parameterized by Expr valued
 * arguments.
 * 
 * <pre><code>
 * call: identifier(expr, expr, ...)
 * </code></pre>
 */
public final class CallExpr extends Expr {

   /**
    * Name of the function being called.
    */
   private String name;

   /**
    * A <code>list</code> of argument expressions.
    */
   private List args;

   /**
    * Whether check found this to be a call through a function variable.
    */
   private boolean throughVariable;

   /**
    * Constructs a new function call expression.
    * 
    * @param name the name of the function being called.
    * @param args list of <code>Expr</code>s for the function
    *  arguments
    * @param loc the source location at which this expression 
    * starts.
    */
   public CallExpr(String name,
                   List args,
                   SourceLoc loc) {
      super(loc);
      this.name = name;
      this.args = args;
   }

   // Inherit javadoc.
   public final String toString() {
      StringBuffer strbuf = new StringBuffer();
      String sepNow = "";
      for (Iterator i = args.iterator(); i.hasNext(); ) {
         strbuf.append(sepNow).append(i.next());
         sepNow = ", ";
      }
      return name + "(" + strbuf.toString() + ")";
   }

   // Inherit javadoc
   final ValueType typeOf(Scope scope) {
      // A name that is a variable but not a function is called through its stored id, so its
      // return type is unknown until run time.
      if (!scope.hasFunction(name) &&
          scope.hasVariable(name)) {
         // Call to a function variable
         return ValueType.QTYPE; // quantum!
      }
      else {
         return scope.lookupFunction(name, location).decl.type;
      }
   }

   /**
    * Returns the <code>FuncDef</code> associated with the call.
    * If this is a call to a function variable, rather than a static
    * function, returns <code>null</code>.
    */
   final FuncDef resolve(Scope scope) {
      // Static functions shadow variables of the same name, which matches typeOf.
      if (!scope.hasFunction(name) &&
          scope.hasVariable(name)) {
         // Call to a function variable
         return null;
      }
      else {
         return scope.lookupFunction(name, location);
      }
   }

   // Inherit javadoc
   final void check(Scope scope) {
      FuncDef fn = resolve(scope);
      throughVariable = fn == null;
      // Calls through function variables check their arguments but skip argument count and type
      // checks; arity mismatches surface only at run time.
      if (fn == null) {
         for (Iterator iter = args.iterator(); iter.hasNext(); )
            ((Expr) iter.next()).check(scope);
         return;
      }

      if (fn.params.size() != args.size())
         throw new ProgramError("Parameter count mismatch for call to " +
                                name + " " + location);

      Iterator exprIter = args.iterator();
      for (Iterator paramIter = fn.params.iterator(); paramIter.hasNext(); ) {
         VarDecl decl = (VarDecl) paramIter.next();
         Expr expr = (Expr) exprIter.next();
         expr.check(scope);

         ValueType.requireType(expr.typeOf(scope),
                               decl.type, location);
      }
      // An immutable function may not call a mutable one, so immutable code cannot reach side
      // effects.
      if (!scope.enclosing.decl.mutable) {
         if (fn.decl.mutable)
            throw new ProgramError("Can't call mutable function " +
                                   fn.decl.name +
                                   " from immutable function " +
                                   scope.enclosing.decl.name +
                                   " at " + location);
      }
   }

   // Inherit javadoc
   final Object evaluate(interpreter.Env env) {
      // Evaluate the arguments
      LinkedList evaluatedArgs = new LinkedList();
      // Arguments are evaluated left to right before the callee is resolved.
      for (Iterator iter = args.iterator(); iter.hasNext(); ) {
         Expr expr = (Expr) iter.next();
         Object val = expr.evaluate(env);
         evaluatedArgs.add(val);
      }

      // Get the FuncDef to call
      FuncDef def = null;
      Object val = env.lookup(name);
      // As in check, a variable's value is taken as a function id (a Long) only when no top-level
      // function has the name.
      if (throughVariable) {
         // It's a function variable.
         long id = ((Long) val).longValue();
         def = interpreter.Interpreter.instance().findFunctionById(id);
      }
      else {
         // It's a built-in or top-level function.
         def = interpreter.Interpreter.instance().findFunction(name);
      }

      // Apply it
      Object result = null;
      if (def != null) {
         // The result is cached per function and argument list; a hit skips the invocation.
         result = interpreter.Interpreter.instance().cache().lookup(def, evaluatedArgs);
         if (result == null) {
            interpreter.Env argEnv = new interpreter.Env(env);
            result = def.invoke(argEnv, evaluatedArgs);
            // Pin the result, and unpin args
            env.pin(result);
            argEnv.unpin(result);

            // Store in cache
            interpreter.Interpreter.instance().cache().store(def, evaluatedArgs, result, argEnv);
         }
         else
            env.pin(result);
      }
      else {
         // It's a built-in
         result = interpreter.Interpreter.instance().callBuiltin(name, evaluatedArgs, env, location);
         env.pin(result);
      }

      // A null result means neither a defined function nor a builtin answered to the name.
      if (result == null)
         throw new RuntimeException("Function " + name + " not found");

      // Unpin the arguments
      for (Iterator iter = evaluatedArgs.iterator(); iter.hasNext(); ) {
         Object arg = iter.next();
         env.unpin(arg);
      }

      return result;
   }
}

package script;

/**
 * An expression, which has a type and evaluates to a value.
 */
public abstract class Expr extends Node {

   /**
    * Constructs an expression.
    * 
    * @param loc the source location at which this expression
    * starts.
    */
   Expr(SourceLoc loc) {
      // Package-private, so every kind of expression lives in the script package.
      super(loc);
   }

   /**
    * Returns the static type of this expression.
    * 
    * @param scope the scope to use for finding identifiers
    */
   abstract ValueType typeOf(Scope scope);

   /**
    * Evaluates this expression.
    * 
    * @param env the environment in which to evaluate it.
    * @return a <code>Long</code> or an <code>interpreter.Ref</code>.
    */
   abstract Object evaluate(interpreter.Env env);
}

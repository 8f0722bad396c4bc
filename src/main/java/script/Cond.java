package script;

/**
 * A condition, as found in an if statement.
 */
public abstract class Cond extends Node {

   /**
    * Constructs a condition.
    * 
    * @param loc the source location at which this condition
    * starts.
    */
   Cond(SourceLoc loc) {
      // Package-private, so only the script package makes conditions.
      super(loc);
   }

   /**
    * Evaluates this condition.
    * 
    * @param env the environment in which to evaluate it.
    */
   abstract boolean evaluate(interpreter.Env env);
}

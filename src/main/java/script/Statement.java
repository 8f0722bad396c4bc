package script;

/**
 * A statement of a function body.
 */
public abstract class Statement extends Node {

   /**
    * Constructs a statement.
    * 
    * @param loc the source location at which this statement
    * starts.
    */
   Statement(SourceLoc loc) {
      // Every statement keeps where it starts, for error messages.
      super(loc);
   }

   /**
    * Executes this statement.
    * 
    * @param env the environment in which to execute it.
    */
   abstract void execute(interpreter.Env env);
}

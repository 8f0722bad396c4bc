package script;

/**
 * An error found in a program before it runs.
 */
public final class ProgramError extends RuntimeException {

   /**
    * Constructs a new error.
    * 
    * @param message what is wrong, and where
    */
   public ProgramError(String message) {
      // The message is the whole report; callers put the source location into it.
      super(message);
   }
}

package script;

/**
 * A node, the superclass of all the nodes.
 */
abstract class Node {

   /**
    * The location in the source program where this node starts.
    * Used for reporting semantic errors.
    */
   final SourceLoc location;

   /**
    * Constructor that sets the location field.
    * 
    * @param location the source location of this node
    */
   Node(SourceLoc location) {
      // Kept final so that every error raised later on this node reports where it started.
      this.location = location;
   }

   /**
    * Checks a node for semantic errors.
    * If one is found, a <code>ProgramError</code> that explains
    * the error is thrown.
    * 
    * @param scope the scope to use for finding identifiers
    */
   abstract void check(Scope scope);
}

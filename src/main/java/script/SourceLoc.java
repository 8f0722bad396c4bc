package script;

/**
 * A location in source program. Used for error reporting.
 */
public final class SourceLoc {

   /**
    * Line in the input the location holds.
    */
   private int line;

   /**
    * Column in the line of the input.
    */
   private int column;

   /**
    * Constructor.
    * 
    * @param line the line
    * @param column the column
    */
   public SourceLoc(int line,
                    int column) {
      this.line = line;
      this.column = column;
   }

   // Inherit javadoc
   public final String toString() {
      // Formatted as "line:column", for example "3:14".
      return line + ":" + column;
   }

}

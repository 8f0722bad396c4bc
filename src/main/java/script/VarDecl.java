package script;

/**
 * A declaration of a variable or of a function's result.
 * 
 * <code>[mutable] type identifier</code>
 */
public final class VarDecl {

   /**
    * Whether the variable may be written, or the function may
    * have side effects.
    */
   final boolean mutable;

   /**
    * The declared type.
    */
   final ValueType type;

   /**
    * The declared name.
    */
   final String name;

   /**
    * The source location of the declaration.
    */
   final SourceLoc location;

   /**
    * Constructs a new declaration.
    * 
    * @param mutable whether it is mutable
    * @param type the declared type
    * @param name the declared name
    * @param loc the source location of the declaration.
    */
   public VarDecl(boolean mutable,
                  ValueType type,
                  String name,
                  SourceLoc loc) {
      // For a function, mutable tells whether it may have side effects, and type is its result
      // type, which ReturnStmt checks each return against.
      this.mutable = mutable;
      this.type = type;
      this.name = name;
      this.location = loc;
   }
}

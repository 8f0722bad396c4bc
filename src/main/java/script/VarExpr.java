package script;

/**
 * An expression for a variable.
 * 
 * <code>var: identifier</code>
 */
public final class VarExpr extends Expr {

   /**
    * Name of the variable.
    */
   private String name;

   /**
    * Constructs a new identifier expression.
    * 
    * @param name the name of the variable to access
    * @param loc the source location at which this expression 
    * starts.
    */
   public VarExpr(String name,
                  SourceLoc loc) {
      super(loc);
      this.name = name;
   }

   // Inherit javadoc
   public final String toString() {
      return name;
   }

   // Inherit javadoc
   final ValueType typeOf(Scope scope) {
      // A function name that is not shadowed by a variable evaluates to the function's id, so it
      // is typed INT.
      if (!scope.hasVariable(name) &&
          scope.hasFunction(name)) {
         // Reference to a static function
         return ValueType.INT; // Stored as ID
      }
      else
         return scope.lookupVariable(name, location).type;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      if (!scope.hasVariable(name) &&
          scope.hasFunction(name)) {
         // Reference to a static function
         return;
      }
      scope.lookupVariable(name, location);
   }

   // Inherit javadoc
   final Object evaluate(interpreter.Env env) {
      // First look for a variable in the env
      Object fromEnv = env.lookup(name);
      // A null lookup falls back to a function id; if no function matches either, null is
      // returned.
      if (fromEnv == null) {
         // Not found: it is a static function, we want to return
         // its ID
         FuncDef fn = interpreter.Interpreter.instance().findFunction(name);
         if (fn != null)
            // Return the ID
            return fn.id;
      }
      return fromEnv;
   }
}

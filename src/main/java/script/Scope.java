package script;

import java.util.HashMap;

/**
 * A scope used in semantic checking.
 */
final class Scope {

   /**
    * Map from function name to associated FuncDef.
    */
   private HashMap functions;

   /**
    * Map from variable name to associated VarDecl.
    */
   private HashMap variables;

   /**
    * The FuncDef being checked (or null if at top level).
    */
   final FuncDef enclosing;

   /**
    * Constructs a child of prevScope
    */
   Scope(Scope prevScope) {
      // A child scope keeps the enclosing function of its parent; at top level it is null.
      this(prevScope, prevScope == null ? null : prevScope.enclosing);
   }

   /**
    * Constructs a child of prevScope, copying its declarations,
    * for checking the function <code>enclosing</code>.
    */
   Scope(Scope prevScope,
         FuncDef enclosing) {
      if (prevScope != null) {
         // Declarations are copied, so anything declared in the child never reaches the parent.
         functions = new HashMap(prevScope.functions);
         variables = new HashMap(prevScope.variables);
      }
      else {
         functions = new HashMap();
         variables = new HashMap();
      }
      this.enclosing = enclosing;
   }

   /**
    * Declares a function; fails if one of that name already exists.
    * 
    * @param fun the function to declare
    */
   final void declareFunction(FuncDef fun) {
      // put has already replaced the earlier entry by the time the duplicate is reported; the
      // scope is then abandoned along with the error.
      FuncDef prev = (FuncDef) functions.put(fun.decl.name, fun);
      if (prev != null)
         throw new ProgramError("Function " + fun.decl.name +
                                " already exists at " + fun.location);
   }

   /**
    * Declares a variable; fails if one of that name already exists.
    *
    * @param var the variable to declare
    */
   final void declareVariable(VarDecl var) {
      // Names are unique in the whole scope chain, because the copies inherit every outer
      // declaration; shadowing is an error.
      VarDecl prev = (VarDecl) variables.put(var.name, var);
      if (prev != null)
         throw new ProgramError("Variable " + var.name +
                                " already exists at " + var.location);
   }

   /**
    * @return true if a function exists with the provided name
    */
   final boolean hasFunction(String name) {
      return functions.containsKey(name);
   }

   /**
    * @return true if a variable exists with the provided name
    */
   final boolean hasVariable(String name) {
      return variables.containsKey(name);
   }

   /**
    * @return the associated FuncDef
    * @param name the function name to look up
    * @param loc the SourceLoc of the code to check  (for error
    * reporting)
    */
   final FuncDef lookupFunction(String name,
                                SourceLoc loc) {
      FuncDef fun = (FuncDef) functions.get(name);
      // Both lookups throw rather than return null, so callers can use the result directly.
      if (fun == null)
         throw new ProgramError("Function " + name +
                                " called without definition at " + loc);
      return fun;
   }

   /**
    * @return the associated VarDecl
    * @param name the variable name to look up
    * @param loc the SourceLoc of the code to check  (for error
    * reporting)
    */
   final VarDecl lookupVariable(String name,
                                SourceLoc loc) {
      VarDecl var = (VarDecl) variables.get(name);
      if (var == null)
         throw new ProgramError("Variable " + name +
                                " used without declaration at " + loc);
      return var;
   }
}

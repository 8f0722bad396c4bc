package script;

import java.util.Iterator;
import java.util.List;

/**
 * A function definition.
 * 
 * <pre><code>
 * fun varDecl(var ...) stmt ... return expr .
 * </code></pre>
 */
public final class FuncDef extends Node {

   /**
    * VarDecl for this function.
    */
   final VarDecl decl;

   /**
    * Parameter types and names.
    */
   final List params;

   /**
    * List of script.Statements making up the function body.
    */
   private List body;

   /**
    * Identifies this function when it is used as a value.
    */
   long id;

   /**
    * Next ID to assign.
    */
   private static long nextId = 586723895235498L;

   /**
    * Constructs a new function definition.
    * 
    * @param decl the declaration (name, type and mutability)  of the
    *  function
    * @param params the list of formal parameters (VarDecls)
    * @param body the body (a list of Statements)
    * @param loc the source location of the definition.
    */
   public FuncDef(VarDecl decl,
                  List params,
                  List body,
                  SourceLoc loc) {
      super(loc);
      this.decl = decl;
      this.params = params;
      this.body = body;
      // Ids come from one static counter, so they are unique within a run. The counter is not
      // synchronized.
      this.id = nextId++;
   }

   /**
    * Return the name of this function.
    */
   public final String name() {
      return decl.name;
   }

   /**
    * Return whether this function is mutable.
    */
   public final boolean isMutable() {
      return decl.mutable;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      // Declare parameters
      for (Iterator iter = params.iterator(); iter.hasNext(); ) {
         VarDecl param = (VarDecl) iter.next();
         scope.declareVariable(param);
      }

      // Check the statements.
      for (Iterator iter = body.iterator(); iter.hasNext(); ) {
         Statement stmt = (Statement) iter.next();
         stmt.check(scope);
      }

      // An empty body is rejected too, so invoke always reaches a return.
      if (body.isEmpty() ||
          !(body.get(body.size() - 1) instanceof ReturnStmt))
         throw new ProgramError("Last statement of " +
                                decl.name +
                                " must be a return statement");
   }

   /**
    * Invokes the function in the provided Env: binds the arguments
    * to the parameters and executes the body until a return
    * statement is reached.
    * 
    * @param env the environment in which to run the function.
    * @param args the arguments.
    * @return the return value of the function.
    */
   final Object invoke(interpreter.Env env,
                       List args) {
      // Arguments bind to parameters by position; check has already matched their counts for
      // static calls.
      Iterator argIter = args.iterator();
      for (Iterator iter = params.iterator(); iter.hasNext(); ) {
         VarDecl var = (VarDecl) iter.next();
         Object val = argIter.next();
         env.set(var.name, val);
      }

      try {
         for (Iterator iter = body.iterator(); iter.hasNext(); ) {
            Statement stmt = (Statement) iter.next();
            stmt.execute(env);
         }
      }
      catch (interpreter.Return r) {
         env.popScope();
         return r.value();
      }

      // Unreachable.
      throw new RuntimeException("Unexpected in FuncDef.execBody");
   }
}

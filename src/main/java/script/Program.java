package script;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a program.
 * 
 * <pre><code>
 *   function+
 * </code></pre>
 */
public final class Program extends Node {

   /**
    * The functions in this program.
    */
   private List functions;

   /**
    * List of built-in procedures.
    */
   private List builtins;

   /**
    * Constructs a new program from a list of function definitions.
    * 
    * @param defs the list of <code>FuncDefs</code> 
    * @param loc the source location at which this program 
    * starts.
    */
   public Program(List defs,
                  SourceLoc loc) {
      super(loc);
      this.functions = defs;
   }

   /**
    * Constructs a new program from an expression.
    * The resulting program is a single function "main" that
    * returns the indicated expresion.
    * 
    * @param expr the return value of "main"
    * @param loc the source location of the program.
    */
   public Program(Expr expr,
                  SourceLoc loc) {
      // The wrapped main is immutable, returns INT and takes the single INT parameter "arg", as
      // check requires of main.
      this(Arrays.asList(new FuncDef[]
         {new FuncDef(new VarDecl(false,
                                  ValueType.INT, "main", loc),
                      Arrays.asList(new VarDecl[] {new VarDecl(false,
                                                               ValueType.INT,
                                                               "arg",
                                                               loc)}),
                      Arrays.asList(new Statement[]
                         {new ReturnStmt(expr, loc)}),
                      loc)}),
           loc);
   }


   /**
    * Finds a function with the provided name.
    * 
    * @param name the name of the function to find
    * @return the <code>FuncDef</code> of matching name (or 
    * <code>null</code> if none exists)
    */
   public final FuncDef findFunction(String name) {
      for (Iterator iter = functions.iterator(); iter.hasNext(); ) {
         FuncDef fun = (FuncDef) iter.next();
         if (fun.decl.name.equals(name))
            return fun;
      }
      return null;
   }

   /**
    * Finds a function with the provided id.
    * 
    * @param id the id of the function to find
    * @return the <code>FuncDef</code> of with matching id (or 
    * null if none exists)
    */
   public final FuncDef findFunctionById(long id) {
      for (Iterator iter = functions.iterator(); iter.hasNext(); ) {
         FuncDef fun = (FuncDef) iter.next();
         if (fun.id == id)
            return fun;
      }
      return null;
   }

   /**
    * Creates the built-in function declarations in
    * <code>builtins</code> and checks the program.
    */
   public final void initBuiltins() {
      // In the reference interpreter, builtins ask for non-nil references and the list builtins
      // first and rest are added. Elsewhere they take plain REF.
      boolean isRef = interpreter.Interpreter.instance().isReferenceInterpreter();
      builtins = new LinkedList();

      // Builtins get no body, so FuncDef.check must never run on them; they are declared but never
      // checked.
      builtins.add(makeBuiltin("left",
                               false,
                               ValueType.QTYPE,
                               isRef ?
                               ValueType.NON_NIL_REF :
                               ValueType.REF));
      builtins.add(makeBuiltin("right",
                               false,
                               ValueType.QTYPE,
                               isRef ?
                               ValueType.NON_NIL_REF :
                               ValueType.REF));
      if (isRef) {
         builtins.add(makeBuiltin("first",
                                  false,
                                  ValueType.QTYPE,
                                  ValueType.NON_EMPTY_LIST));
         builtins.add(makeBuiltin("rest",
                                  false,
                                  ValueType.LIST,
                                  ValueType.NON_EMPTY_LIST));
      }
      builtins.add(makeBuiltin("isAtom",
                               false,
                               ValueType.INT,
                               ValueType.QTYPE));
      builtins.add(makeBuiltin("isNil",
                               false,
                               ValueType.INT,
                               ValueType.QTYPE));
      // setLeft, setRight, acq and rel are mutable, so only mutable functions and call statements
      // may use them.
      builtins.add(makeBuiltin("setLeft",
                               true,
                               ValueType.INT,
                               isRef ?
                               ValueType.NON_NIL_REF :
                               ValueType.REF,
                               ValueType.QTYPE));
      builtins.add(makeBuiltin("setRight",
                               true,
                               ValueType.INT,
                               isRef ?
                               ValueType.NON_NIL_REF :
                               ValueType.REF,
                               ValueType.QTYPE));
      builtins.add(makeBuiltin("acq",
                               true,
                               ValueType.INT,
                               isRef ?
                               ValueType.NON_NIL_REF :
                               ValueType.REF));
      builtins.add(makeBuiltin("rel",
                               true,
                               ValueType.INT,
                               isRef ?
                               ValueType.NON_NIL_REF :
                               ValueType.REF));
      builtins.add(makeBuiltin("randomInt",
                               false,
                               ValueType.INT,
                               ValueType.INT));

      // Takes no parameters, so the varargs list is empty.
      builtins.add(makeBuiltin("isReferenceInterpreter",
                               false,
                               ValueType.INT));

      // Check the program.
      check(new Scope(null));
   }

   // Inherit javadoc
   final void check(Scope scope) {
      // Declare functions
      for (Iterator iter = functions.iterator(); iter.hasNext(); ) {
         FuncDef fun = (FuncDef) iter.next();
         scope.declareFunction(fun);
      }

      // There must be at least one function, named main, that
      // takes one argument, an integer.

      FuncDef mainFunc = scope.lookupFunction("main", null);
      if (mainFunc.params.size() != 1 ||
          ((VarDecl) mainFunc.params.get(0)).type != ValueType.INT)
         throw new ProgramError("Function main must take " +
                                "one parameter, an integer");

      // Declare built-ins
      for (Iterator iter = builtins.iterator(); iter.hasNext(); ) {
         FuncDef fun = (FuncDef) iter.next();
         scope.declareFunction(fun);
      }

      // Check the function definitions
      for (Iterator i = functions.iterator(); i.hasNext(); ) {
         FuncDef fun = (FuncDef) i.next();
         // Each function is checked in its own copy of the scope, so parameters of one do not leak
         // into another.
         fun.check(new Scope(scope, fun));
      }
   }

   /**
    * Creates a FuncDef without a body for a built-in function, with
    * the specified name, mutability, return type and parameter types.
    * 
    * @param name Name of the function
    * @param mutable whether the function is mutable
    * @param returnType Return type
    * @param paramTypes Parameter types
    */
   private static FuncDef makeBuiltin(String name,
                                      boolean mutable,
                                      ValueType returnType,
                                      ValueType... paramTypes) {
      VarDecl returnTypeDecl = new VarDecl(mutable,
                                           returnType,
                                           name,
                                           null);
      List argDecls = new LinkedList();
      for (ValueType paramType : paramTypes)
         argDecls.add(new VarDecl(false, paramType, null, null));

      return new FuncDef(returnTypeDecl, argDecls, null, null);
   }

   /**
    * Invokes the "main" function of the interpreted program with
    * the provided integer.
    * 
    * @param arg the value to pass to "main".
    * @param env the environment in which to evaluate the call.
    */
   public static Object runMain(long arg,
                                interpreter.Env env) {
      // Calling through CallExpr makes main's result pinned and cached like any other call.
      CallExpr main = 
         new CallExpr("main",
                      new LinkedList(Arrays.asList(new LiteralExpr[]
                         {new LiteralExpr(arg, null)})),
                      null);
      return main.evaluate(env);
   }
}

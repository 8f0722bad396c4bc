package script;

import java.util.Iterator;
import java.util.List;

/**
 * An if statement.
 * 
 * The grammar is: <code>if (cond) { stmt ... } [else { stmt ... }]</code>
 */
public final class IfStmt extends Statement {

   /**
    * The condition that chooses the block.
    */
   private Cond cond;

   /**
    * Statements run when the condition holds.
    */
   private List thenBlock;

   /**
    * Statements run when it does not (empty without else).
    */
   private List elseBlock;

   /**
    * Constructs a new if statement.
    * 
    * @param cond the condition
    * @param thenBlock the statements run when it holds
    * @param elseBlock the statements run when it does not
    * @param loc the source location at which this statement
    * starts.
    */
   public IfStmt(Cond cond,
                 List thenBlock,
                 List elseBlock,
                 SourceLoc loc) {
      super(loc);
      this.cond = cond;
      this.thenBlock = thenBlock;
      this.elseBlock = elseBlock;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      // The condition is checked in the enclosing scope, before either block.
      cond.check(scope);
      // Each block gets its own new Scope made from the enclosing one, so the two blocks do not
      // share one.
      check(thenBlock, new Scope(scope));
      check(elseBlock, new Scope(scope));
   }

   /**
    * Checks each statement of a block in the block's scope.
    */
   private static void check(List block,
                             Scope scope) {
      // An empty block, as for a missing else, checks nothing.
      for (Iterator iter = block.iterator(); iter.hasNext(); )
         ((Statement) iter.next()).check(scope);
   }

   // Inherit javadoc.
   final void execute(interpreter.Env env) {
      // The condition runs once; either block runs in the caller's env with no frame of its own,
      // unlike the scopes made by check.
      List block = cond.evaluate(env) ? thenBlock : elseBlock;
      for (Iterator iter = block.iterator(); iter.hasNext(); )
         ((Statement) iter.next()).execute(env);
   }
}

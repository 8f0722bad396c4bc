package script;

/**
 * An expression representing an operator with two operands.
 * 
 * <pre><code>
 * expr + expr
 * expr - expr
 * expr * expr
 * expr . expr
 * </code></pre>
 */
public class BinaryExpr extends Expr {

   /**
    * The left expression operand.
    */
   final Expr left;

   /**
    * The operator to apply. Must be one of
    * 1 (+), 2 (-), 3 (*) and 4 (. , cons).
    */
   final int op;

   /**
    * The right expression operand.
    */
   final Expr right;

   /**
    * Constructs a new binary operator expression.
    * 
    * @param left operand on the left
    * @param op the operation
    * @param right operand on the right
    * @param loc the source location at which this expression  starts.
    */
   public BinaryExpr(Expr left,
                     int op,
                     Expr right,
                     SourceLoc loc) {
      super(loc);
      this.left = left;
      this.op = op;
      this.right = right;
   }

   // Inherit javadoc
   public String toString() {
      return "(" + infix() + ")";
   }

   /**
    * Returns the operands with the operator symbol between them.
    */
   public final String infix() {
      String opName = null;
      switch (op) {
         case 1:
            opName = "+";
            break;

         case 2:
            opName = "-";
            break;

         case 3:
            opName = "*";
            break;

         case 4:
            opName = ".";
            break;
      }
      return left + " " + opName + " " + right;
   }

   // Inherit javadoc
   final ValueType typeOf(Scope scope) {
      // Cons has a reference type, more precise in the reference interpreter: consing onto a list
      // gives a non-empty list. Arithmetic is always INT.
      if (op == 4)
         if (interpreter.Interpreter.instance().isReferenceInterpreter())
            if (ValueType.isCompatible(right.typeOf(scope), ValueType.LIST))
               return ValueType.NON_EMPTY_LIST;
            else
               return ValueType.NON_NIL_REF;
         else
            return ValueType.REF;
      else
         return ValueType.INT;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      left.check(scope);
      right.check(scope);

      // Cons takes operands of any type, so only the arithmetic operators require INT on both
      // sides.
      if (op == 4) {
         // Cons can do anything
      }
      else {
         ValueType.requireType(left.typeOf(scope),
                               ValueType.INT, location);
         ValueType.requireType(right.typeOf(scope), ValueType.INT,
                               location);
      }
   }

   // Inherit javadoc
   Object evaluate(interpreter.Env env) {
      // Left is evaluated before right, so any side effects happen in source order.
      Object leftValue = left.evaluate(env);
      Object rightValue = right.evaluate(env);
      // Do the op
      return apply(leftValue, op, rightValue, env);
   }

   /**
    * Applies the operator <code>op</code> to the operand
    * values <code>leftValue</code> and <code>rightValue</code>.
    *
    * @param leftValue the value of the left operand
    * @param op the operation to perform
    * @param rightValue the value of the right operand
    * @param env the environment to use for allocating and pinning
    * any newly created structured values.
    */
   static Object apply(Object leftValue,
                       int op,
                       Object rightValue,
                       interpreter.Env env) {
      switch (op) {
         case 1:
            // Arithmetic on boxed Longs wraps on overflow without raising an error.
            return (Long) leftValue +
               (Long) rightValue;

         case 2:
            return (Long) leftValue -
               (Long) rightValue;

         case 3:
            return (Long) leftValue *
               (Long) rightValue;

         case 4:
         {
            interpreter.Ref cons =
               interpreter.Interpreter.instance().cons(leftValue,
                                                       rightValue,
                                                       env);
            // Pin the result and unpin args
            env.pin(cons);
            env.unpin(leftValue);
            env.unpin(rightValue);
            return cons;
         }
         // Only reached if op is outside 1..4; check never validates op.
         default:
            // Unreachable for valid operators
            throw new RuntimeException("Unreachable in BinaryExpr.doOperation");
      }
   }
}

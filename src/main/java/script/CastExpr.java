package script;

/**
 * An expression that casts the value of another expression.
 * 
 * The grammar is
 * 
 * <code>(type)expr</code>
 */
public final class CastExpr extends Expr {

   /**
    * The target <code>ValueType</code> of the cast.
    */
   private ValueType targetType;

   /**
    * The expression to be cast.
    */
   private Expr operand;

   /**
    * Constructs a new cast expression.
    * 
    * @param targetType the target type of the cast
    * @param operand the expression to cast
    * @param loc the source location of the expression.
    */
   public CastExpr(ValueType targetType,
                   Expr operand,
                   SourceLoc loc) {
      super(loc);
      this.targetType = targetType;
      this.operand = operand;
   }

   // Inherit javadoc
   public final String toString() {
      return "(" + targetType + ")(" + operand + ")";
   }

   // Inherit javadoc
   final ValueType typeOf(Scope scope) {
      return targetType;
   }

   // Inherit javadoc
   final void check(Scope scope) {
      operand.check(scope);

      ValueType operandType = operand.typeOf(scope);

      // An upcast is accepted outright. A downcast, where the target fits the operand type, passes
      // checking and is verified by evaluate. Unrelated types fail on the second check.
      try {
         // If the types are compatible, great
         ValueType.requireType(operandType, targetType, location);
      }
      catch (ProgramError err) {
         // If not,
         // maybe the cast is in the opposite direction; check that,
         // in which case this cast will be checked at runtime
         ValueType.requireType(targetType, operandType, location);
      }
   }

   // Inherit javadoc
   final Object evaluate(interpreter.Env env) {
      Object result = operand.evaluate(env);

      // Dynamic type check
      ValueType resultType =
         interpreter.Interpreter.instance().valueTypeOf(result);
      // This is the dynamic check for downcasts accepted by check; failure stops the interpreter
      // with code 3.
      if (!ValueType.isCompatible(resultType, targetType))
         interpreter.Interpreter.fail("Dynamic cast to " + targetType +
                                      " for value " + result +
                                      " at " + location + " failed",
                                      3);
      return result;
   }
}

package script;

/**
 * The types of values. Q holds anything; INT and REF are Q;
 * NON_NIL_REF and LIST are REF; NON_EMPTY_LIST is both NON_NIL_REF
 * and LIST.
 */
public enum ValueType {
   INT("int"),
   REF("Ref"),
   QTYPE("Q"),
   NON_NIL_REF("NonNilRef"),
   LIST("List"),
   NON_EMPTY_LIST("NonEmptyList");

   /**
    * The name of the type in programs.
    */
   private final String name;

   /**
    * Constructs a type.
    * 
    * @param name the name of the type in programs
    */
   ValueType(String name) {
      this.name = name;
   }

   // Inherit javadoc
   public final String toString() {
      return name;
   }

   /**
    * @return true if a value of type <code>actual</code> may be
    * used where <code>expected</code> is required
    */
   static boolean isCompatible(ValueType actual,
                               ValueType expected) {
      // Every type fits itself, and anything fits Q.
      if (actual == expected || expected == QTYPE)
         return true;
      // A NON_EMPTY_LIST fits every type but INT: REF, NON_NIL_REF and LIST.
      if (actual == NON_EMPTY_LIST)
         return expected != INT;
      // Otherwise only REF takes another type. NON_NIL_REF and LIST fit REF, but LIST does not fit
      // NON_NIL_REF, and REF does not fit LIST.
      return expected == REF && actual != INT && actual != QTYPE;
   }

   /**
    * Throws a <code>ProgramError</code> unless <code>actual</code>
    * fits <code>expected</code>.
    * 
    * @param actual the type found
    * @param expected the type required
    * @param loc the SourceLoc of the code to check (for error
    * reporting)
    */
   static void requireType(ValueType actual,
                           ValueType expected,
                           SourceLoc loc) {
      // Types appear in the message under their program names, through toString.
      if (!isCompatible(actual, expected))
         throw new ProgramError("Type mismatch: " + actual +
                                " found where " + expected +
                                " is required at " + loc);
   }
}

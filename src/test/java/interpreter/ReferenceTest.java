/*
 * Runs programs under -reference, which adds list types with first and rest and refuses uses of
 * nil in the check, and compares them with the default mode. CAST lets each case choose the cast
 * type and the argument handed through same.
 */
package interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The stricter types of -reference. */
class ReferenceTest {

  /** Passes ARG to Ref use(Ref r) through a cast to TYPE */
  static final String CAST = """
      int main(int arg) {
         return use((TYPE) same(ARG));
      }
      Ref same(Ref r) {
         return r;
      }
      int use(Ref r) {
         return 1;
      }
      """;

  @Test
  void listsWithFirstAndRest() throws Exception {
    String program = """
        int main(int arg) {
           return sum(1 . 2 . 3 . nil);
        }
        int sum(List l) {
           if (isNil(l) == 1) {
              return 0;
           }
           return (int) first((NonEmptyList) l) + sum(rest((NonEmptyList) l));
        }
        """;
    // Under -reference the sum is 1 + 2 + 3 = 6; without -reference the check refuses the same
    // program with exit code 2.
    assertEquals("6", Run.run(program, "-reference", "1").value());
    assertEquals(2, Run.run(program, "1").code);
  } // listsWithFirstAndRest

  @Test
  void nilIsRefusedBeforeTheRun() throws Exception {
    // Under -reference both left(nil) and free nil are refused in the check with exit code 2, and
    // isReferenceInterpreter() reports which mode is running.
    assertEquals(2, Run.run("int main(int arg) { return (int) left(nil); }",
        "-reference", "1").code);
    assertEquals(2, Run.run("int main(int arg) { free nil; return 1; }", "-reference", "1").code);
    String program = "int main(int arg) { return isReferenceInterpreter(); }";
    assertEquals("1", Run.run(program, "-reference", "1").value());
    assertEquals("0", Run.run(program, "1").value());
  } // nilIsRefusedBeforeTheRun

  @Test
  void castsToListTypes() throws Exception {
    String program = CAST.replace("TYPE", "NonEmptyList");
    // The cast to NonEmptyList fails during the run with exit code 3 both for nil and for 1 . 2,
    // whose right is 2 rather than a list; 1 . 2 . nil passes, and use returns 1.
    assertEquals(3, Run.run(program.replace("ARG", "nil"), "-reference", "1").code);
    assertEquals(3, Run.run(program.replace("ARG", "1 . 2"), "-reference", "1").code);
    assertEquals("1", Run.run(program.replace("ARG", "1 . 2 . nil"), "-reference", "1").value());
    program = CAST.replace("TYPE", "NonNilRef").replace("ARG", "1 . 2");
    // A NonNilRef cast of a cell passes in both modes.
    assertEquals("1", Run.run(program, "-reference", "1").value());
    assertEquals("1", Run.run(program, "1").value());
  } // castsToListTypes
} // ReferenceTest

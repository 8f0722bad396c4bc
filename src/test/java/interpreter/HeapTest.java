/*
 * Runs small programs through Run, each in its own interpreter process, and checks printed values,
 * exit codes and verbose collector output for the cell builtins, the tracing collector and the
 * refcount collector. CHURN is a template whose DROP marker each test replaces with nothing or
 * with drop(c);, so the same loop either leaves dead lists for a collector to find or frees them
 * explicitly. In these tests exit code 4 marks a run-time error and 5 a heap that ran out.
 */
package interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Cells, their builtins, and both collectors. */
class HeapTest {

  /** Builds and drops a list of 10 cells, ARG times; DROP marks where it may be freed */
  static final String CHURN = """
      mutable int main(int arg) {
         return loop(arg, nil, 0);
      }
      mutable int loop(int n, mutable Ref c, mutable int sum) {
         if (n == 0) {
            return sum;
         }
         c = build(10);
         sum = sum + len(c);
         DROP
         c = nil;
         return loop(n - 1, nil, sum);
      }
      // Gives each cell back, the last first
      mutable int drop(Ref c) {
         if (isNil(c) == 0) {
            drop((Ref) right(c));
            free c;
         }
         return 0;
      }
      mutable Ref build(int n) {
         if (n == 0) {
            return nil;
         }
         return n . build(n - 1);
      }
      mutable int len(Ref c) {
         if (isNil(c) == 1) {
            return 0;
         }
         return 1 + len((Ref) right(c));
      }
      """;

  @Test
  void cellsAndTheirBuiltins() throws Exception {
    // The . operator groups to the right, so 1 . 2 . nil builds 1 . (2 . nil), and the printer
    // shows every pair in parentheses.
    assertEquals("(1 . (2 . nil))",
        Run.run("Ref main(int arg) { return 1 . 2 . nil; }", "1").value());
    String program = """
        mutable Ref main(int arg) {
           return change(1 . 2, 3 . nil);
        }
        mutable Ref change(Ref c, Ref d) {
           setLeft(c, d);
           setRight(d, 4);
           return (isAtom(right(c)) * 10 + isNil(nil) - isAtom(c) - isNil(c)) . left(c);
        }
        """;
    // c starts as (1 . 2) and d as (3 . nil); setLeft makes left(c) the cell d, and setRight turns
    // d into (3 . 4). right(c) is the atom 2, so 1 * 10 + isNil(nil) 1 - isAtom(c) 0 - isNil(c) 0
    // gives 11, and left(c) prints as d, giving (11 . (3 . 4)).
    assertEquals("(11 . (3 . 4))", Run.run(program, "1").value());
    // The check lets right of nil through; the test expects the run to stop with exit code 4 and a
    // message naming right of nil.
    Run run = Run.run("int main(int arg) { return (int) right(nil); }", "1");
    assertEquals(4, run.code);
    assertTrue(run.err.contains("right of nil"), run.err);
  } // cellsAndTheirBuiltins

  @Test
  void tracingCollectsWhatIsDead() throws Exception {
    // With DROP removed the loop only sets c to nil, leaving each 10-cell list dead; 1000 rounds
    // give 1000 * 10 = 10000, and the small heap forces at least one collection, which -verbose
    // reports.
    Run run = Run.run(CHURN.replace("DROP", ""), "-verbose", "-heap", "2400", "1000");
    assertTrue(run.out.contains("Starting GC\nRoots traced"), run.out);
    assertEquals("10000", run.value());
    // The collection after main keeps main's value, pinned in the root frame
    run = Run.run("Ref main(int arg) { return 1 . nil; }", "-verbose", "1");
    // The final collection finds one live object, the single cell of the returned list, and
    // finishes before the value is printed.
    assertTrue(run.out.contains("Tracing done (live objects = 1)"), run.out);
    assertTrue(run.out.endsWith("Finished GC\n(1 . nil)"), run.out);
  } // tracingCollectsWhatIsDead

  @Test
  void refcountFreesWhatIsGivenBack() throws Exception {
    // Under refcount the explicit drop(c) frees every cell of each list, so the same 1000 rounds
    // fit in the small heap and still give 10000.
    assertEquals("10000",
        Run.run(CHURN.replace("DROP", "drop(c);"), "-gc", "refcount", "-heap", "2400", "1000")
            .value());
    // Without drop(c) the refcount run is expected to exhaust the heap with exit code 5, so
    // setting c to nil gives no cells back here.
    Run run = Run.run(CHURN.replace("DROP", ""), "-gc", "refcount", "-heap", "2400", "1000");
    assertEquals(5, run.code);
    assertTrue(run.err.endsWith("heap ran out of memory"), run.err);
  } // refcountFreesWhatIsGivenBack

  @Test
  void freedCellLivesWhileACellPointsAtIt() throws Exception {
    // hold makes c = (1 . nil) and d = (c . nil); look frees c while d still points at it, then
    // conses 9 . nil, so left(left(d)) gives 1 only if the new cell did not take the freed one's
    // place.
    String program = """
        mutable int main(int arg) {
           return hold(1 . nil);
        }
        mutable int hold(Ref c) {
           return look(c . nil, c);
        }
        mutable int look(Ref d, Ref c) {
           free c;
           // would take c's place if c were gone
           return peek(d, 9 . nil);
        }
        mutable int peek(Ref d, Ref other) {
           return (int) left((Ref) left(d));
        }
        """;
    assertEquals("1", Run.run(program, "-gc", "refcount", "1").value());
  } // freedCellLivesWhileACellPointsAtIt

  @Test
  void liveDataLargerThanTheHeap() throws Exception {
    String program = "Ref main(int arg) { return 1 . 2 . 3 . 4 . 5 . nil; }";
    for (String gc : new String[] {"tracing", "refcount"}) {
      // Five live cells do not fit in a heap of 100, so both collectors are expected to exit with
      // code 5 and the out-of-memory message.
      Run run = Run.run(program, "-gc", gc, "-heap", "100", "1");
      assertEquals(5, run.code, gc);
      assertTrue(run.err.endsWith("heap ran out of memory"), run.err);
    } // for
  } // liveDataLargerThanTheHeap
} // HeapTest

/*
 * Runs programs whose bracketed operands are evaluated on separate threads, with and without the
 * -sched option, and checks that locks taken with acq and released with rel keep concurrent
 * updates whole. FIB and LOCKED each compute a known value, so lost or repeated work shows up as a
 * different printed number. Further cases cover the lock of a freed cell, tracing while operand
 * threads run, and the range of randomInt.
 */
package interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Parallel operands, the scheduler and locks. */
class ParallelTest {

  /** fib in parallel, nested, less fib in sequence: 0 */
  static final String FIB = """
      int main(int arg) {
         return [fib(arg) + [fib(arg + 1) * 2]] - fib(arg) - 2 * fib(arg + 1);
      }
      int fib(int n) {
         if (n < 2) {
            return n;
         }
         return [fib(n - 1) + fib(n - 2)];
      }
      """;

  /** Two threads add one to left(c), ARG times each, under the cell's lock */
  static final String LOCKED = """
      mutable int main(int arg) {
         return run(0 . nil, arg);
      }
      mutable int run(Ref c, int n) {
         return [inc(c, n) + inc(c, n)] * 0 + (int) left(c);
      }
      mutable int inc(Ref c, int n) {
         if (n == 0) {
            return 0;
         }
         acq(c);
         setLeft(c, (int) left(c) + 1);
         rel(c);
         return inc(c, n - 1);
      }
      """;

  @Test
  void operandsRunOnThreads() throws Exception {
    // fib(15) is 610 and fib(16) is 987, so 610 + 2 * 987 - 610 - 2 * 987 = 0.
    assertEquals("0", Run.run(FIB, "15").value());
  } // operandsRunOnThreads

  @Test
  void scheduledRunsGiveTheSameValues() throws Exception {
    // Under -sched FIB still gives 0, and LOCKED with 500 increments per thread still gives 1000.
    assertEquals("0", Run.run(FIB, "-sched", "15").value());
    assertEquals("1000", Run.run(LOCKED, "-sched", "500").value());
  } // scheduledRunsGiveTheSameValues

  @Test
  void locksKeepUpdatesWhole() throws Exception {
    // Two threads each add 500 under acq(c) and rel(c); multiplying the bracket by 0 leaves only
    // left(c), which is 1000 only if no update is lost.
    assertEquals("1000", Run.run(LOCKED, "500").value());
  } // locksKeepUpdatesWhole

  @Test
  void freedCellTakesItsLockAlong() throws Exception {
    String program = """
        mutable int main(int arg) {
           return again(hold(1 . nil));
        }
        mutable Ref hold(Ref c) {
           acq(c);
           free c;
           return 2 . nil;
        }
        // The new cell takes the freed one's place: its lock must be free
        mutable int again(Ref d) {
           acq(d);
           return (int) left(d);
        }
        """;
    // hold frees c while holding its lock and then conses 2 . nil, which may take c's place;
    // acq(d) must then succeed, and left(d) gives 2.
    assertEquals("2", Run.run(program, "-gc", "refcount", "1").value());
  } // freedCellTakesItsLockAlong

  @Test
  void noTracingWhileOperandThreadsRun() throws Exception {
    String program = """
        int main(int arg) {
           return [len(mk(arg, 1)) + len(mk(arg, 2))];
        }
        """ + MemoTest.LISTS;
    // Two 60-cell lists built in parallel in a small heap need a collection while operand threads
    // run; tracing refuses it with a message on standard output, and the run exits with code 5.
    Run run = Run.run(program, "-heap", "2400", "60");
    assertTrue(run.out.startsWith("Unable to perform trace-based GC because multiple"), run.out);
    assertEquals(5, run.code);
  } // noTracingWhileOperandThreadsRun

  @Test
  void randomIntStaysInRange() throws Exception {
    String program = """
        mutable int main(int arg) {
           return draw(arg, 0, 0);
        }
        // 2 when both 0 and 2 are drawn, and nothing out of 0..2
        mutable int draw(int n, int seen0, int seen2) {
           if (n == 0) {
              return seen0 + seen2;
           }
           return next(n, randomInt(3), seen0, seen2);
        }
        mutable int next(int n, int r, int seen0, int seen2) {
           if (r < 0 || r > 2) {
              return -1;
           }
           if (r == 0) {
              return draw(n - 1, 1, seen2);
           }
           if (r == 2) {
              return draw(n - 1, seen0, 1);
           }
           return draw(n - 1, seen0, seen2);
        }
        """;
    // Over 200 draws the chance of missing 0 or missing 2 is about 2 * (2/3)^200, so the expected
    // 2 almost surely holds; any draw outside 0..2 makes the result -1.
    assertEquals("2", Run.run(program, "200").value());
  } // randomIntStaysInRange
} // ParallelTest

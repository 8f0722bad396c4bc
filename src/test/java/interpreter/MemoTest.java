/*
 * Tests the table of remembered calls, which these programs show applies to functions not marked
 * mutable, and how that table lives with both collectors. LISTS supplies mk and len to the
 * programs that append it, and the last test reuses HeapTest.CHURN. Each program is built so that
 * a wrongly kept or wrongly dropped entry would change the printed value or exhaust the heap.
 */
package interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** Remembered calls. */
class MemoTest {

  /** mk(n, tag): a list of n cells holding tag; len(c): its length */
  static final String LISTS = """
      Ref mk(int n, int tag) {
         if (n == 0) {
            return nil;
         }
         return tag . mk(n - 1, tag);
      }
      int len(Ref c) {
         if (isNil(c) == 1) {
            return 0;
         }
         return 1 + len((Ref) right(c));
      }
      """;

  @Test
  void immutableCallsAreRemembered() throws Exception {
    String program = """
        int main(int arg) {
           return fib(arg);
        }
        int fib(int n) {
           if (n < 2) {
              return n;
           }
           return fib(n - 1) + fib(n - 2);
        }
        """;
    // fib(90) is 2880067194370816120, and the plain double recursion would make a number of calls
    // of that order, so the run can finish only if each fib(n) is computed once and then looked
    // up.
    assertEquals("2880067194370816120", Run.run(program, "90").value());
  } // immutableCallsAreRemembered

  @Test
  void mutableCallsAreNot() throws Exception {
    String program = """
        mutable int main(int arg) {
           return twice(0 . nil);
        }
        mutable int twice(Ref c) {
           return inc(c) * 10 + inc(c);
        }
        mutable int inc(Ref c) {
           setLeft(c, (int) left(c) + 1);
           return (int) left(c);
        }
        """;
    // Each inc raises left(c) by one, so the first returns 1 and the second 2, giving 1 * 10 + 2 =
    // 12; a remembered second call would repeat 1 and give 11.
    assertEquals("12", Run.run(program, "0").value());
  } // mutableCallsAreNot

  @Test
  void tracingEmptiesTheTableWhenTheHeapIsFull() throws Exception {
    String program = """
        int main(int arg) {
           return total(arg);
        }
        // Each mk(10, n) is remembered: more cells than the heap holds
        int total(int n) {
           if (n == 0) {
              return 0;
           }
           return len(mk(10, n)) + total(n - 1);
        }
        """ + LISTS;
    // total(100) remembers 100 lists of 10 cells, one per tag n, and sums 100 * 10 = 1000; the run
    // can complete only if the tracing collector empties the table to reclaim those cells.
    assertEquals("1000", Run.run(program, "-heap", "2400", "100").value());
  } // tracingEmptiesTheTableWhenTheHeapIsFull

  @Test
  void hitIsPinnedWhileInUse() throws Exception {
    // A 100-cell heap: fill(98) fills it, so the last cons empties the table and collects
    String program = """
        int main(int arg) {
           return check((int) left(mk(7)) + (int) left(mk(8)), arg);
        }
        // mk(7) and mk(8) are held by the memo table alone
        int check(int d, int n) {
           return (int) left((Ref) left(mk(7) . fill(n)));
        }
        Ref mk(int n) {
           return n . nil;
        }
        Ref fill(int n) {
           if (n == 0) {
              return nil;
           }
           return 100 . fill(n - 1);
        }
        """;
    // main's two calls leave mk(7) and mk(8) held only by the table; check's mk(7) is a hit, and
    // when fill's last cons empties the table and collects, that cell must survive as in use, so
    // left(left(...)) gives 7.
    assertEquals("7", Run.run(program, "-heap", "2408", "98").value());
  } // hitIsPinnedWhileInUse

  @Test
  void rememberedCellHoldsACountOfItsOwn() throws Exception {
    String program = """
        mutable int main(int arg) {
           return check(one(arg), arg);
        }
        // Frees the caller's copy; the remembered one must stay
        mutable int check(Ref c, int n) {
           free c;
           return after(1 . 2 . nil, one(n));
        }
        mutable int after(Ref other, Ref c) {
           return (int) left(c);
        }
        Ref one(int n) {
           return n . nil;
        }
        """;
    // one(7) is remembered; check frees the caller's copy, builds two cells that could take its
    // place, then calls one(7) again and gets the remembered cell, whose left must still be 7.
    assertEquals("7", Run.run(program, "-gc", "refcount", "7").value());
  } // rememberedCellHoldsACountOfItsOwn

  @Test
  void refcountTableHoldsItsKeysUntilEmptied() throws Exception {
    // len is remembered by lists of n cells that are freed and built again, n = 30 down to 1
    String program = HeapTest.CHURN.replace("DROP", "drop(c);")
        .replace("mutable int len", "int len").replace("build(10)", "build(n)");
    // build(n) now makes n cells, so the sum runs 30 + 29 + ... + 1 = 30 * 31 / 2 = 465, while
    // drop(c) frees each list that the table used as a key for len.
    assertEquals("465", Run.run(program, "-gc", "refcount", "-heap", "2400", "30").value());
  } // refcountTableHoldsItsKeysUntilEmptied
} // MemoTest

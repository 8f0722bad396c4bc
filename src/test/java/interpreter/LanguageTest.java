/*
 * Checks the language end to end by running program texts through Run and comparing the last
 * printed line or the exit code. In these tests exit code 1 covers syntax errors, bad options, a
 * bad ARG and a missing file; 2 covers errors the check finds before any code runs; 3 a failed
 * cast during the run; and 4 other run-time errors, such as calling a number that names no
 * function.
 */
package interpreter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;

/** Parsing, checking and running the core of the language. */
class LanguageTest {

  @Test
  void functionsRunWithEveryOperator() throws Exception {
    String program = """
        int main(int arg) {
           return fact(arg) + check(arg);
        }
        int fact(mutable int n) {
           if (n <= 1 || n < 0 && !(n != n)) {
              return 1;
           }
           else {
              n = n - 1;
           }
           return (n + 1) * fact(n);
        }
        // 0 when every comparison holds as it should
        int check(int a) {
           if (a >= 10 && a == 10 && 9 < a && a > 9 && !(1 > 2) && -a - 1 - 1 == -12) {
              return 0;
           }
           return 1;
        }
        """;
    // check(10) holds every comparison, including -10 - 1 - 1 == -12, so it adds 0. fact lowers n
    // and returns (n + 1) * fact(n), the original n times fact(n - 1), so fact(10) gives 3628800.
    // By precedence the first condition reads n <= 1 || (n < 0 && !(n != n)).
    assertEquals("3628800", Run.run(program, "10").value());
  } // functionsRunWithEveryOperator

  @Test
  void precedence() throws Exception {
    // * before + -, - from the left, && before ||, a parenthesized expression in a condition
    String program = """
        int main(int arg) {
           if (1 > 2 && 1 > 2 || (arg) + 1 > 2) {
              return 10 - 2 - 3 + 2 * 3;
           }
           return 0;
        }
        """;
    // With arg 5 the && pair is false but (5) + 1 > 2 is true, and 10 - 2 - 3 + 2 * 3 is ((10 - 2)
    // - 3) + 6 = 11; grouping as 10 - (2 - 3) + 6 would give 17 instead.
    assertEquals("11", Run.run(program, "5").value());
  } // precedence

  @Test
  void expressionFileIsMain() throws Exception {
    // A file holding only an expression serves as main's body with arg bound to ARG: 20 * 2 + 1 =
    // 41.
    assertEquals("41", Run.run("arg * 2 + 1", "20").value());
  } // expressionFileIsMain

  @Test
  void syntaxErrorsFilesAndUsageExitOne() throws Exception {
    Run run = Run.run("int main(int arg) {\n   return 1 +;\n}", "1");
    assertEquals(1, run.code);
    assertTrue(run.err.contains("2:14"), run.err);
    // An unknown -gc value and an ARG that is not a number each exit with code 1.
    assertEquals(1, Run.run("1", "-gc", "other", "1").code);
    assertEquals(1, Run.run("1", "x").code);
    // The missing-file case starts the interpreter directly, because Run always writes its program
    // to a real temporary file.
    Process process = new ProcessBuilder(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", "target/classes", "interpreter.Interpreter", "no such file", "1").start();
    assertEquals(1, process.waitFor());
  } // syntaxErrorsFilesAndUsageExitOne

  @Test
  void checkErrorsStopBeforeTheRun() throws Exception {
    // Each case pairs a program with a fragment of the message the check must print; every case
    // must exit with code 2, so none of them reaches the run.
    String[][] cases = {
        {"int main(int arg) { return x; }", "Variable x used without declaration"},
        {"int main(int arg) { return 1 . nil; }", "Type mismatch"},
        {"int main(int arg) { arg = 2; return arg; }", "immutable variable arg"},
        {"int main(int arg) { return m(1); }\nmutable int m(int x) { return x; }",
         "Can't call mutable function m"},
        {"mutable int main(int arg) { f(1); return 1; }\nint f(int x) { return x; }",
         "Can't call immutable function f"},
        {"int main(int arg) { return f(1, 2); }\nint f(int x) { return x; }",
         "Parameter count mismatch"},
        {"int main(Ref arg) { return 1; }", "Function main must take one parameter"},
        {"int main(int arg) { return 1; }\nint main(int x) { return 1; }",
         "Function main already exists"},
        {"int main(int arg) { return f(1, 2); }\nint f(int x, int x) { return x; }",
         "Variable x already exists"},
        {"int main(int arg) { if (arg > 1) { return 2; } }",
         "Last statement of main must be a return"},
    };
    for (String[] c : cases) {
      Run run = Run.run(c[0], "1");
      assertEquals(2, run.code, c[0]);
      assertTrue(run.err.contains(c[1]), run.err);
    } // for
  } // checkErrorsStopBeforeTheRun

  @Test
  void functionNameIsItsIdAndCanBeCalled() throws Exception {
    String program = """
        int main(int arg) {
           return apply(triple, arg);
        }
        int triple(int x) {
           return 3 * x;
        }
        int apply(int f, int x) {
           return (int) f(x) + 1;
        }
        """;
    // A function name used as a value is an int id; apply calls triple through f, giving 3 * 5 + 1
    // = 16.
    assertEquals("16", Run.run(program, "5").value());
    // 7 is no function's id
    program = """
        int main(int arg) {
           return apply(7, arg);
        }
        int apply(int f, int x) {
           return (int) f(x);
        }
        """;
    // Calling through 7, which names no function, passes the check and fails during the run with
    // exit code 4.
    assertEquals(4, Run.run(program, "5").code);
    // A top-level function shadows a variable of its name, in the run as in the check
    program = """
        int main(int arg) {
           return apply(triple, arg);
        }
        int triple(int x) {
           return 3 * x;
        }
        int twice(int x) {
           return 2 * x;
        }
        int apply(int twice, int x) {
           return twice(x);
        }
        """;
    // Inside apply, twice(x) calls the top-level twice rather than the parameter holding triple's
    // id, giving 2 * 5 = 10 instead of 15.
    assertEquals("10", Run.run(program, "5").value());
    // The arguments of a call through a variable are checked too
    program = "int main(int arg) { return call(arg); }\n"
        + "int call(int f) { if (f < 0) { return (int) f(undefined); } return 1; }";
    // f(undefined) sits in a branch that never runs for arg 5, yet the check still rejects the
    // undeclared argument with exit code 2.
    assertEquals(2, Run.run(program, "5").code);
  } // functionNameIsItsIdAndCanBeCalled

  @Test
  void castsAreCheckedWhenTheyRun() throws Exception {
    String program = """
        int main(int arg) {
           return (int) same(ARG);
        }
        Q same(Q q) {
           return q;
        }
        """;
    // same takes and returns Q, so the cast to int can only be checked during the run; the value 4
    // passes it.
    assertEquals("4", Run.run(program.replace("ARG", "4"), "1").value());
    Run run = Run.run(program.replace("ARG", "4 . nil"), "1");
    // A cell handed through Q fails the cast to int during the run, with exit code 3.
    assertEquals(3, run.code);
    assertTrue(run.err.contains("Dynamic cast to int"), run.err);
  } // castsAreCheckedWhenTheyRun
} // LanguageTest

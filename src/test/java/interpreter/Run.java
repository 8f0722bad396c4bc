package interpreter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Runs Interpreter.main on a program text in a JVM of its own, as a user would. */
final class Run {

  /** Exit code */
  final int code;

  /** Standard output */
  final String out;

  /** Standard error */
  final String err;

  /** Constructor */
  private Run(int code, String out, String err) {
    this.code = code;
    this.out = out;
    this.err = err;
  } // Init

  /**
   * Runs program with the options, then its file, then ARG: the last word.
   */
  static Run run(String program, String... words) throws Exception {
    Path file = Files.createTempFile("program", ".q");
    Files.writeString(file, program);
    // -ea turns on assertions in the interpreter under test.
    List command = new ArrayList(Arrays.asList(
        Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-ea", "-cp", "target/classes", "interpreter.Interpreter"));
    // Every word but the last is an option and goes before the file. The last word is ARG.
    command.addAll(Arrays.asList(words).subList(0, words.length - 1));
    command.add(file.toString());
    command.add(words[words.length - 1]);
    // Output goes to files rather than pipes, so a full pipe cannot stall the child while waitFor
    // blocks.
    Path out = Files.createTempFile("out", ".txt");
    Path err = Files.createTempFile("err", ".txt");
    Process process = new ProcessBuilder(command)
        .redirectOutput(out.toFile()).redirectError(err.toFile()).start();
    // A run over 60 seconds is killed, and its exit code then fails the test.
    if (!process.waitFor(60, TimeUnit.SECONDS)) {
      process.destroyForcibly();
    } // if
    // trim drops the final newline, so value() gets the last printed line.
    return new Run(process.waitFor(), Files.readString(out).trim(), Files.readString(err).trim());
  } // run

  /** Returns the last line of standard output */
  String value() {
    // With a single line, lastIndexOf gives -1 and the whole output is the value.
    return out.substring(out.lastIndexOf('\n') + 1);
  } // value
} // Run

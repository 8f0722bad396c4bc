package interpreter;

/** Thrown by a return statement; carries the value to the function's call. */
public final class Return extends RuntimeException {

  /** The returned value */
  private final Object value;

  /**
   * Constructor.
   *
   * @param value the returned value
   */
  public Return(Object value) {
    // No message, no cause, no suppression and no stack trace, so a return costs little to throw.
    super(null, null, false, false);
    this.value = value;
  } // Init

  /** Returns the returned value */
  public Object value() {
    return value;
  } // value
} // Return

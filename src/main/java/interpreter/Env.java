package interpreter;

/**
 * The frame of a call as the script code uses it. Both operand threads of
 * a parallel expression use the same Env, so its methods are synchronized.
 */
public final class Env extends Frame {

  /**
   * Creates the frame of a call made from parent.
   *
   * @param parent the caller's frame (null for the root frame)
   */
  public Env(Env parent) {
    super(parent);
  } // Init

  /**
   * Returns the value of a variable of this frame (not of its callers).
   *
   * @param name the variable
   * @return its value, or null if this frame has no such variable
   */
  public synchronized Object lookup(String name) {
    return bindings.get(name);
  } // lookup

  /**
   * Sets a variable of this frame.
   *
   * @param name the variable
   * @param value its new value
   */
  public synchronized void set(String name, Object value) {
    bindings.put(name, value);
  } // set

  /**
   * Keeps a value alive for the collector until it is unpinned.
   *
   * @param value the value (only a non-nil Ref is pinned)
   */
  public synchronized void pin(Object value) {
    // Longs and nil are never counted, so unpin of them finds no entry and returns at once.
    if (value instanceof Ref && !value.equals(Ref.NIL)) {
      Integer count = (Integer) tempRoots.get(value);
      // Counts let pins of the same Ref nest; it stays pinned until it is unpinned as many times.
      tempRoots.put(value, count == null ? 1 : count + 1);
    } // if
  } // pin

  /**
   * Undoes one pin of a value; does nothing if it is not pinned here.
   *
   * @param value the value
   */
  public synchronized void unpin(Object value) {
    Integer count = (Integer) tempRoots.get(value);
    if (count == null) {
      return;
    } // if
    // At one the entry is removed, so tempRoots never holds a count of zero.
    if (count == 1) {
      tempRoots.remove(value);
    } else {
      tempRoots.put(value, count - 1);
    } // else
  } // unpin

  /** Drops the variables of this frame when its call returns. */
  public synchronized void popScope() {
    // Only the variables go; pinned values stay in tempRoots until unpinned.
    bindings.clear();
  } // popScope
} // Env

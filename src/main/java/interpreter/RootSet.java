package interpreter;

import java.util.Iterator;
import java.util.LinkedList;
import script.FuncDef;

/**
 * A set of roots for a single invocation of a function, used in memoization.
 * Contains a set of roots, which is the 'key' of the memoization table, plus
 * a pointer to the corresponding function.
 */
final class RootSet {

  /** Relevant function # */
  private FuncDef owner;

  /** Non-empty set of parameters */
  final LinkedList entries;

  /** Constructor */
  RootSet(FuncDef owner, LinkedList entries) {
    this.owner = owner;
    this.entries = entries;
  } // Init

  /**
   * Checks whether two objects, which must be numbers or heap references but
   * of the same type, are equivalent.
   *
   * @param o1 first object to compare
   * @param o2 second object to compare
   * @return  true iff both objects are equivalent
   */
  private static boolean equivalent(Object o1, Object o2) {
    // Entries must be Long values or Ref values. Anything else fails the assertion when assertions
    // are enabled.
    assert (o1 instanceof Long || o1 instanceof Ref);
    assert (o2 instanceof Long || o2 instanceof Ref);
    if (o1 instanceof Long && o2 instanceof Long) {
      return o1.equals(o2);
    } else if (o1 instanceof Ref && o2 instanceof Ref) {
      Ref r1 = (Ref) o1;
      Ref r2 = (Ref) o2;
      // NIL is equivalent only to NIL. Without this check the code would read children at address
      // 0.
      if (r1.equals(Ref.NIL) || r2.equals(Ref.NIL)) {
        return r1.equals(r2);
      } // if
      Memory memory = Interpreter.instance().memory;
      // Structural comparison recurses into both children, so two separately allocated but equal
      // trees count as the same key. Very deep trees recurse very deeply.
      return equivalent(
          Node.firstChild(r1.address, memory, null),
          Node.firstChild(r2.address, memory, null)) &&
          equivalent(
              Node.secondChild(r1.address, memory, null),
              Node.secondChild(r2.address, memory, null));
    } else {
      return false;
    } // else
  } // equivalent

  @Override
  public final boolean equals(Object o) {
    // This assumes the other object is a RootSet; any other type throws ClassCastException.
    RootSet other = (RootSet) o;
    if (owner != other.owner || entries.size() != other.entries.size()) {
      return false;
    } // if
    Iterator iter1 = entries.iterator();
    Iterator iter2 = other.entries.iterator();
    while (iter1.hasNext()) {
      if (!equivalent(iter1.next(), iter2.next())) {
        return false;
      } // if
    } // while
    return true;
  } // equals

  @Override
  public final int hashCode() {
    int code = 0;
    // The hash is a plain sum of entry hashes, so the order of entries does not affect it.
    for (Object entry : entries) {
      code += entry.hashCode();
    } // for
    return code + owner.hashCode();
  } // hashCode
} // RootSet

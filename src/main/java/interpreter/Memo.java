package interpreter;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import script.FuncDef;

/**
 * Remembers the results of calls of immutable functions by their
 * arguments. Under reference counting the table holds a count of each
 * cell in its keys and results, and each hit hands its caller a new one.
 */
public final class Memo {

  /** RootSet to result; emptying it gives back the counts it holds */
  final Hashtable table = new Hashtable() {
    // This runs under the table's lock, so no lookup or store sees counts given back before the
    // entries go.
    @Override
    public synchronized void clear() {
      for (Iterator iter = entrySet().iterator(); iter.hasNext(); ) {
        Map.Entry entry = (Map.Entry) iter.next();
        count((RootSet) entry.getKey(), entry.getValue(), false);
      } // for
      super.clear();
    } // clear
  };

  /**
   * Returns the remembered result of a call, or null.
   *
   * @param def the function called
   * @param args the argument values
   * @return the result, with a count of its own for the caller
   */
  public Object lookup(FuncDef def, LinkedList args) {
    if (!remembered(def, args)) {
      return null;
    } // if
    synchronized (table) {
      Object result = table.get(new RootSet(def, args));
      if (result != null) {
        // The result is retained under the same lock clear takes, so the table's count cannot be
        // given back before the caller's is taken.
        Interpreter.instance().retain(result);
      } // if
      return result;
    } // synchronized
  } // lookup

  /**
   * Remembers the result of a call.
   *
   * @param def the function called
   * @param args the argument values
   * @param result its result
   * @param env the frame of the call
   */
  public void store(FuncDef def, LinkedList args, Object result, Env env) {
    if (!remembered(def, args)) {
      return;
    } // if
    RootSet key = new RootSet(def, args);
    synchronized (table) {
      // Only the first store of a key takes counts; a later store for the same call leaves the
      // table unchanged, keeping one set of counts per entry.
      if (table.putIfAbsent(key, result) == null) {
        count(key, result, true);
      } // if
    } // synchronized
  } // store

  /** Only immutable functions with arguments are remembered */
  private static boolean remembered(FuncDef def, LinkedList args) {
    // Calls without arguments and calls of mutable functions are never remembered.
    return !def.isMutable() && !args.isEmpty();
  } // remembered

  /** Takes (or gives back) the table's count of each cell of an entry */
  private static void count(RootSet key, Object result, boolean retain) {
    // The key's values are copied and the result added, so one loop covers all of them and the key
    // is left unchanged.
    LinkedList values = new LinkedList(key.entries);
    values.add(result);
    for (Object value : values) {
      // retain skips non-cells itself, but release takes only a Ref, hence the check.
      if (retain) {
        Interpreter.instance().retain(value);
      } else if (value instanceof Ref) {
        Interpreter.instance().release((Ref) value);
      } // else
    } // for
  } // count
} // Memo

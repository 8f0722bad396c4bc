package interpreter;

import java.util.HashMap;

/**
 * A call frame: the variables of one call and the values pinned while
 * it runs. The collector walks frames; the script code sees them as Env.
 */
class Frame {

  /** Frame of the caller (null for the root frame) */
  final Frame parent;

  /** Variable name to value */
  final HashMap bindings = new HashMap();

  /** Pinned Ref to the number of times it is pinned */
  final HashMap tempRoots = new HashMap();

  /** Constructor */
  Frame(Frame parent) {
    // Following parent from any frame ends at the root frame, whose parent is null.
    this.parent = parent;
  } // Init
} // Frame

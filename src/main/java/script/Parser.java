package script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Makes a <code>Program</code> from its text.
 * 
 * <pre><code>
 * program: funcDef funcDef ... | expr
 * </code></pre>
 */
public final class Parser {

   /**
    * Words that are no identifiers (the type names besides).
    */
   private static final List KEYWORDS =
      Arrays.asList(new String[] {"mutable", "free", "if", "else",
                                  "return", "nil"});

   /**
    * The tokens of the text, ending with an empty one.
    */
   private List tokens = new ArrayList();

   /**
    * The source location of each token.
    */
   private List locs = new ArrayList();

   /**
    * Index of the next token.
    */
   private int pos;

   /**
    * Splits a program's text into tokens, skipping whitespace and
    * <code>//</code> comments.
    * 
    * @param text the program's text
    */
   public Parser(String text) {
      // Lines and columns count from 1.
      int line = 1;
      int lineStart = 0;
      int i = 0;
      while (i < text.length()) {
         char c = text.charAt(i);
         int start = i;
         if (c == '\n') {
            line++;
            // lineStart is the index after the newline, so a token's column is start - lineStart +
            // 1.
            lineStart = ++i;
            continue;
         }
         // Other whitespace, \r included, only moves i.
         if (Character.isWhitespace(c)) {
            i++;
            continue;
         }
         if (text.startsWith("//", i)) {
            // The comment runs to the newline, which is left for the branch above to count; a
            // comment on the last line ends the text.
            i = text.indexOf('\n', i) < 0 ? text.length() : text.indexOf('\n', i);
            continue;
         }
         // The location is taken at the token's first character, before i moves.
         SourceLoc loc = new SourceLoc(line, start - lineStart + 1);
         // Letters, digits and _ make one token, so 12ab is one token and fails later as an
         // integer. Two-character operators are tried before single ones, so <= is not split. A
         // lone & or | is a syntax error.
         if (Character.isLetterOrDigit(c) || c == '_') {
            while (i < text.length() &&
                   (Character.isLetterOrDigit(text.charAt(i)) ||
                    text.charAt(i) == '_'))
               i++;
         }
         else if (Arrays.asList("<=", ">=", "==", "!=", "&&", "||")
                  .contains(text.substring(i, Math.min(i + 2, text.length()))))
            i += 2;
         else if ("(){}[],;=<>!+-*.".indexOf(c) >= 0)
            i++;
         else
            throw new ProgramError("Syntax error at " + loc +
                                   ": unexpected character '" + c + "'");
         tokens.add(text.substring(start, i));
         locs.add(loc);
      }
      // The empty token marks the end, so lookahead never runs off the list; its location is just
      // past the text.
      tokens.add("");
      locs.add(new SourceLoc(line, i - lineStart + 1));
   }

   /**
    * Parses the whole text.
    * 
    * @return the program
    */
   public final Program parse() {
      SourceLoc loc = loc();
      Program program;
      // Text starting with mutable or a type name is a list of function definitions; anything else
      // is one expression.
      if (at("mutable") || typeAt(pos) != null) {
         List defs = new LinkedList();
         while (!at(""))
            defs.add(funcDef());
         program = new Program(defs, loc);
      }
      else
         program = new Program(expr(), loc);
      // After a single expression, any token left over is an error.
      expect("");
      return program;
   }

   /**
    * funcDef: varDecl ( varDecl, ... ) { stmt ... }
    */
   private FuncDef funcDef() {
      SourceLoc loc = loc();
      VarDecl decl = varDecl();
      expect("(");
      List params = new LinkedList();
      // An immediate ) gives an empty parameter list.
      if (!at(")"))
         do
            params.add(varDecl());
         while (accept(","));
      expect(")");
      return new FuncDef(decl, params, block(), loc);
   }

   /**
    * varDecl: [mutable] type identifier
    */
   private VarDecl varDecl() {
      SourceLoc loc = loc();
      boolean mutable = accept("mutable");
      ValueType type = typeAt(pos);
      if (type == null)
         throw error("a type");
      pos++;
      return new VarDecl(mutable, type, ident(), loc);
   }

   /**
    * block: { stmt ... }
    */
   private List block() {
      expect("{");
      List stmts = new LinkedList();
      // At the end of the text, stmt fails on a name, so an unclosed block is a syntax error.
      while (!accept("}"))
         stmts.add(stmt());
      return stmts;
   }

   /**
    * stmt: assignment, call, free, if or return
    */
   private Statement stmt() {
      SourceLoc loc = loc();
      Statement stmt;
      // An if statement ends with its block and takes no ;.
      if (accept("if")) {
         expect("(");
         Cond cond = cond();
         expect(")");
         List thenBlock = block();
         // A missing else gives an empty list, so IfStmt never gets null.
         return new IfStmt(cond, thenBlock,
                           accept("else") ? block() : new LinkedList(),
                           loc);
      }
      if (accept("free"))
         stmt = new ReleaseStmt(expr(), loc);
      else if (accept("return"))
         stmt = new ReturnStmt(expr(), loc);
      else {
         // Any other statement starts with a name: = makes an assignment, and anything else must
         // be a call.
         String name = ident();
         if (accept("="))
            stmt = new AssignStmt(name, expr(), loc);
         else
            stmt = new CallStmt(call(name, loc));
      }
      expect(";");
      return stmt;
   }

   /**
    * cond: cond || cond, where &amp;&amp; binds tighter
    */
   private Cond cond() {
      SourceLoc loc = loc();
      Cond cond = andCond();
      // Left-associative, so a || b || c is (a || b) || c; 2 stands for || and 1 for &&.
      while (accept("||"))
         cond = new LogicalCond(cond, 2, andCond(), loc);
      return cond;
   }

   /**
    * andCond: notCond &amp;&amp; notCond ...
    */
   private Cond andCond() {
      SourceLoc loc = loc();
      Cond cond = notCond();
      while (accept("&&"))
         cond = new LogicalCond(cond, 1, notCond(), loc);
      return cond;
   }

   /**
    * notCond: ! notCond | ( cond ) | expr compOp expr
    */
   private Cond notCond() {
      SourceLoc loc = loc();
      if (accept("!"))
         return new NotCond(notCond(), loc);
      // A ( may also open an expression, as in (a + b) < c, so condInParens decides.
      if (at("(") && condInParens()) {
         pos++;
         Cond cond = cond();
         expect(")");
         return cond;
      }
      Expr left = expr();
      // The codes are 1 to 6 in this order; 0 means no comparison follows.
      int op = op("<=", ">=", "==", "!=", "<", ">");
      if (op == 0)
         throw error("a comparison");
      return new CompCond(left, op, expr(), loc);
   }

   /**
    * @return true if the parenthesis at the next token holds a
    * condition rather than an expression: the token after the
    * matching one ends or joins conditions.
    */
   private boolean condInParens() {
      int depth = 0;
      // The scan stops before the end token, so i + 1 stays in the list; an unmatched ( gives
      // false. For example, (a < b) && c is a condition, since && follows the matching ), while (a
      // + b) < c is an expression.
      for (int i = pos; i < tokens.size() - 1; i++) {
         if (tokens.get(i).equals("("))
            depth++;
         else if (tokens.get(i).equals(")") && --depth == 0)
            return Arrays.asList("&&", "||", ")")
               .contains(tokens.get(i + 1));
      }
      return false;
   }

   /**
    * expr: sum [. expr]
    */
   private Expr expr() {
      SourceLoc loc = loc();
      Expr left = sum();
      // Right-associative and looser than + and *: a . b + c is a . (b + c), and a . b . c is a .
      // (b . c); 4 stands for the dot.
      if (accept("."))
         return new BinaryExpr(left, 4, expr(), loc);
      return left;
   }

   /**
    * sum: product + product ... (or -)
    */
   private Expr sum() {
      SourceLoc loc = loc();
      Expr expr = product();
      // 1 is for + and 2 for -, left-associative, so a - b - c is (a - b) - c.
      for (int op; (op = op("+", "-")) != 0; )
         expr = new BinaryExpr(expr, op, product(), loc);
      return expr;
   }

   /**
    * product: unary * unary ...
    */
   private Expr product() {
      SourceLoc loc = loc();
      Expr expr = unary();
      // 3 stands for *, so codes 1 to 4 are +, -, * and the dot.
      while (accept("*"))
         expr = new BinaryExpr(expr, 3, unary(), loc);
      return expr;
   }

   /**
    * unary: - unary | (type) unary | primary
    */
   private Expr unary() {
      SourceLoc loc = loc();
      if (accept("-"))
         return new NegateExpr(unary(), loc);
      // A ( followed by a type name is a cast; otherwise the ( is left for primary.
      ValueType type = typeAt(pos + 1);
      if (at("(") && type != null) {
         // This skips the ( and the type name.
         pos += 2;
         expect(")");
         return new CastExpr(type, unary(), loc);
      }
      return primary();
   }

   /**
    * primary: integer | nil | identifier | call | ( expr ) | [ expr ]
    */
   private Expr primary() {
      SourceLoc loc = loc();
      // The token is read before accept moves pos.
      String token = (String) tokens.get(pos);
      if (accept("nil"))
         return new LiteralExpr(loc);
      if (accept("(")) {
         Expr expr = expr();
         expect(")");
         return expr;
      }
      if (accept("[")) {
         Expr expr = expr();
         expect("]");
         // Parentheses return the inner expression, so [(a + b)] passes while [a] does not.
         if (!(expr instanceof BinaryExpr))
            throw new ProgramError("Syntax error at " + loc +
                                   ": [ ] must hold a binary operation");
         return new ParallelBinaryExpr((BinaryExpr) expr, loc);
      }
      // A token starting with a digit must parse whole as a long; 12ab or a value over
      // Long.MAX_VALUE is an error.
      if (!token.isEmpty() && Character.isDigit(token.charAt(0))) {
         try {
            long value = Long.parseLong(token);
            pos++;
            return new LiteralExpr(value, loc);
         }
         catch (NumberFormatException e) {
            throw error("an integer");
         }
      }
      String name = ident();
      // A name followed by ( is a call; otherwise it is a variable.
      return at("(") ? call(name, loc) : new VarExpr(name, loc);
   }

   /**
    * call: identifier ( expr, ... ), with the name already read
    */
   private CallExpr call(String name,
                         SourceLoc loc) {
      expect("(");
      List args = new LinkedList();
      if (!at(")"))
         do
            args.add(expr());
         while (accept(","));
      expect(")");
      return new CallExpr(name, args, loc);
   }

   /**
    * Reads an identifier.
    */
   private String ident() {
      String token = (String) tokens.get(pos);
      // This rejects the end token, tokens starting with a digit, keywords and type names.
      if (token.isEmpty() || !(Character.isLetter(token.charAt(0)) ||
                               token.charAt(0) == '_') ||
          KEYWORDS.contains(token) || typeAt(pos) != null)
         throw error("a name");
      pos++;
      return token;
   }

   /**
    * @return the type named by token i, or null
    */
   private ValueType typeAt(int i) {
      for (ValueType type : ValueType.values())
         if (type.toString().equals(tokens.get(Math.min(i, tokens.size() - 1))))
            return type;
      return null;
   }

   /**
    * Reads one of the operators ops, if it is next.
    * 
    * @return the operator's position in ops, from 1, or 0
    */
   private int op(String... ops) {
      // indexOf gives -1 for no match, so 0 means none and pos stays.
      int op = Arrays.asList(ops).indexOf(tokens.get(pos)) + 1;
      if (op != 0)
         pos++;
      return op;
   }

   /**
    * @return true if the next token is <code>token</code>
    */
   private boolean at(String token) {
      return tokens.get(pos).equals(token);
   }

   /**
    * Reads the next token if it is <code>token</code>.
    */
   private boolean accept(String token) {
      if (!at(token))
         return false;
      pos++;
      return true;
   }

   /**
    * Reads the next token, which must be <code>token</code>.
    */
   private void expect(String token) {
      // In the message, the end token reads as "the end of the text".
      if (!accept(token))
         throw error(token.isEmpty() ? "the end of the text" : token);
   }

   /**
    * @return the location of the next token
    */
   private SourceLoc loc() {
      return (SourceLoc) locs.get(pos);
   }

   /**
    * Makes the error for a missing <code>expected</code>.
    */
   private ProgramError error(String expected) {
      String token = (String) tokens.get(pos);
      return new ProgramError("Syntax error at " + loc() + ": expected " +
                              expected + " but found " +
                              (token.isEmpty() ? "the end of the text" :
                               token));
   }
}

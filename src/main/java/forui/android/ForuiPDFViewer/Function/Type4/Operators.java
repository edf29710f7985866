/*
 * Keeps one map from PostScript operator names to Operator objects, all filled in the constructor
 * and only read afterwards through getOperator. The helpers arithmetic, unary, compare and logic
 * wrap small lambda-like interfaces into Operators that pop their operands from the
 * ExecutionContext stack and push one result. Operators of two operands pop the top one as b and
 * the one below as a, so "10 3 sub" leaves 7. PostScriptFunction runs if and ifelse itself and
 * asks this table for every other name.
 */
package forui.android.ForuiPDFViewer.Function.Type4;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * The operators of PostScript calculator functions (type 4), by name. if and ifelse take
 * procedures and are run by the function itself. Integer operands give Integer results where
 * PostScript keeps integers; everything else is a Float.
 */
public class Operators
{
	private interface Binary { Number apply(Number a, Number b); }
	private interface Unary { Number apply(Number a); }
	private interface Compare { boolean apply(double a, double b); }

	private final Map<String, Operator> operators = new HashMap<String, Operator>();

	public Operators()
	{
		arithmetic("add", new Binary() {
			public Number apply(Number a, Number b) {
				// Integer only when both operands are; 2 3 add gives Integer 5, 2 3.0 add gives
				// Float 5.0, and integer overflow wraps as Java int arithmetic does.
				return bothInt(a, b) ? (Number) (a.intValue() + b.intValue()) : (Number) (a.floatValue() + b.floatValue());
			}
		});
		arithmetic("sub", new Binary() {
			public Number apply(Number a, Number b) {
				return bothInt(a, b) ? (Number) (a.intValue() - b.intValue()) : (Number) (a.floatValue() - b.floatValue());
			}
		});
		arithmetic("mul", new Binary() {
			public Number apply(Number a, Number b) {
				return bothInt(a, b) ? (Number) (a.intValue() * b.intValue()) : (Number) (a.floatValue() * b.floatValue());
			}
		});
		arithmetic("div", new Binary() {
			public Number apply(Number a, Number b) {
				// Always a Float: 7 2 div gives 3.5.
				return a.floatValue() / b.floatValue();
			}
		});
		arithmetic("idiv", new Binary() {
			public Number apply(Number a, Number b) {
				// Truncates toward zero, so -7 2 idiv gives -3; mod below keeps the sign of a, so
				// -7 2 mod gives -1.
				return a.intValue() / b.intValue();
			}
		});
		arithmetic("mod", new Binary() {
			public Number apply(Number a, Number b) {
				return a.intValue() % b.intValue();
			}
		});
		arithmetic("atan", new Binary() {
			public Number apply(Number a, Number b) {
				// Result in degrees within [0,360): 0 -1 atan gives 180 and -1 0 atan gives 270.
				float deg = (float) Math.toDegrees(Math.atan2(a.doubleValue(), b.doubleValue()));
				return deg < 0 ? deg + 360 : deg;
			}
		});
		arithmetic("exp", new Binary() {
			public Number apply(Number a, Number b) {
				return (float) Math.pow(a.doubleValue(), b.doubleValue());
			}
		});
		arithmetic("bitshift", new Binary() {
			public Number apply(Number a, Number b) {
				// A negative count shifts right keeping the sign: 8 -2 bitshift gives 2.
				return b.intValue() >= 0 ? a.intValue() << b.intValue() : a.intValue() >> -b.intValue();
			}
		});
		unary("neg", new Unary() {
			public Number apply(Number a) {
				return a instanceof Integer ? (Number) (-a.intValue()) : (Number) (-a.floatValue());
			}
		});
		unary("abs", new Unary() {
			public Number apply(Number a) {
				return a instanceof Integer ? (Number) Math.abs(a.intValue()) : (Number) Math.abs(a.floatValue());
			}
		});
		unary("ceiling", new Unary() {
			public Number apply(Number a) {
				// Integers come back as they are; rounding operators turn a Float into a
				// whole-valued Float, not an Integer.
				return a instanceof Integer ? a : (Number) (float) Math.ceil(a.doubleValue());
			}
		});
		unary("floor", new Unary() {
			public Number apply(Number a) {
				return a instanceof Integer ? a : (Number) (float) Math.floor(a.doubleValue());
			}
		});
		unary("round", new Unary() {
			public Number apply(Number a) {
				// Halves round up: 2.5 gives 3.0 and -2.5 gives -2.0.
				return a instanceof Integer ? a : (Number) (float) Math.floor(a.doubleValue() + 0.5);
			}
		});
		unary("truncate", new Unary() {
			public Number apply(Number a) {
				// The long cast drops the fraction toward zero: -2.7 gives -2.0.
				return a instanceof Integer ? a : (Number) (float) (long) a.doubleValue();
			}
		});
		unary("sqrt", new Unary() {
			public Number apply(Number a) {
				return (float) Math.sqrt(a.doubleValue());
			}
		});
		unary("sin", new Unary() {
			public Number apply(Number a) {
				// Angles are in degrees, as with atan.
				return (float) Math.sin(Math.toRadians(a.doubleValue()));
			}
		});
		unary("cos", new Unary() {
			public Number apply(Number a) {
				return (float) Math.cos(Math.toRadians(a.doubleValue()));
			}
		});
		unary("ln", new Unary() {
			public Number apply(Number a) {
				return (float) Math.log(a.doubleValue());
			}
		});
		unary("log", new Unary() {
			public Number apply(Number a) {
				return (float) Math.log10(a.doubleValue());
			}
		});
		unary("cvi", new Unary() {
			public Number apply(Number a) {
				// Drops the fraction: 3.9 gives 3.
				return a.intValue();
			}
		});
		unary("cvr", new Unary() {
			public Number apply(Number a) {
				return a.floatValue();
			}
		});
		compare("eq", new Compare() {
			public boolean apply(double a, double b) {
				return a == b;
			}
		});
		compare("ne", new Compare() {
			public boolean apply(double a, double b) {
				return a != b;
			}
		});
		compare("gt", new Compare() {
			public boolean apply(double a, double b) {
				return a > b;
			}
		});
		compare("ge", new Compare() {
			public boolean apply(double a, double b) {
				return a >= b;
			}
		});
		compare("lt", new Compare() {
			public boolean apply(double a, double b) {
				return a < b;
			}
		});
		compare("le", new Compare() {
			public boolean apply(double a, double b) {
				return a <= b;
			}
		});
		logic("and", true);
		logic("or", false);
		operators.put("xor", new Operator() {
			public void execute(ExecutionContext c) {
				Object b = c.getStack().pop(), a = c.getStack().pop();
				// The type of a decides: booleans give logical xor, numbers give bitwise xor of
				// their int values.
				c.getStack().push(a instanceof Boolean ? (Object) ((Boolean) a ^ (Boolean) b) : (Object) (((Number) a).intValue() ^ ((Number) b).intValue()));
			}
		});
		operators.put("not", new Operator() {
			public void execute(ExecutionContext c) {
				Object a = c.getStack().pop();
				// On an integer this is bitwise complement, so 5 gives -6.
				c.getStack().push(a instanceof Boolean ? (Object) !(Boolean) a : (Object) ~((Number) a).intValue());
			}
		});
		operators.put("true", new Operator() {
			public void execute(ExecutionContext c) {
				c.getStack().push(Boolean.TRUE);
			}
		});
		operators.put("false", new Operator() {
			public void execute(ExecutionContext c) {
				c.getStack().push(Boolean.FALSE);
			}
		});
		operators.put("pop", new Operator() {
			public void execute(ExecutionContext c) {
				c.getStack().pop();
			}
		});
		operators.put("dup", new Operator() {
			public void execute(ExecutionContext c) {
				// The same object is pushed again.
				c.getStack().push(c.getStack().peek());
			}
		});
		operators.put("exch", new Operator() {
			public void execute(ExecutionContext c) {
				Object b = c.getStack().pop(), a = c.getStack().pop();
				c.getStack().push(b);
				c.getStack().push(a);
			}
		});
		operators.put("copy", new Operator() {
			public void execute(ExecutionContext c) {
				int n = c.popInt();
				Stack<Object> s = c.getStack();
				// The start is taken before any push, so each get still reads an original item;
				// with a b c and 2 copy the stack becomes a b c b c, and 0 copy does nothing.
				int from = s.size() - n;
				for (int i = 0; i < n; i++)
					s.push(s.get(from + i));
			}
		});
		operators.put("index", new Operator() {
			public void execute(ExecutionContext c) {
				int n = c.popInt();
				// Counts from the top, so 0 index acts like dup.
				c.getStack().push(c.getStack().get(c.getStack().size() - 1 - n));
			}
		});
		operators.put("roll", new Operator() {
			public void execute(ExecutionContext c) {
				// j is on top, then n; with a b c and 3 1 roll the stack becomes c a b, and n of
				// zero or less leaves the stack as it was.
				int j = c.popInt(), n = c.popInt();
				Stack<Object> s = c.getStack();
				if (n <= 0)
					return;
				Object[] top = new Object[n];
				for (int i = n - 1; i >= 0; i--)
					top[i] = s.pop();
				for (int i = 0; i < n; i++)
					s.push(top[((i - j) % n + n) % n]);
			}
		});
	}

	private static boolean bothInt(Number a, Number b)
	{
		return a instanceof Integer && b instanceof Integer;
	}

	private void arithmetic(String name, final Binary op)
	{
		operators.put(name, new Operator() {
			public void execute(ExecutionContext c) {
				// b is popped first because it was pushed last.
				Number b = c.popNumber(), a = c.popNumber();
				c.getStack().push(op.apply(a, b));
			}
		});
	}

	private void unary(String name, final Unary op)
	{
		operators.put(name, new Operator() {
			public void execute(ExecutionContext c) {
				c.getStack().push(op.apply(c.popNumber()));
			}
		});
	}

	private void compare(String name, final Compare op)
	{
		operators.put(name, new Operator() {
			public void execute(ExecutionContext c) {
				Object b = c.getStack().pop(), a = c.getStack().pop();
				// Numbers compare as doubles, so 1 and 1.0 are eq; other operands become 0 against
				// 0 when equal and 1 against 0 when not, so true true eq gives true.
				boolean r = a instanceof Number ? op.apply(((Number) a).doubleValue(), ((Number) b).doubleValue())
						: op.apply(a.equals(b) ? 0 : 1, 0);
				c.getStack().push(r);
			}
		});
	}

	private void logic(String name, final boolean and)
	{
		operators.put(name, new Operator() {
			public void execute(ExecutionContext c) {
				Object b = c.getStack().pop(), a = c.getStack().pop();
				// Booleans combine logically; numbers combine bitwise, so 12 10 and gives 8.
				if (a instanceof Boolean)
					c.getStack().push(and ? (Boolean) a && (Boolean) b : (Boolean) a || (Boolean) b);
				else
					c.getStack().push(and ? ((Number) a).intValue() & ((Number) b).intValue() : ((Number) a).intValue() | ((Number) b).intValue());
			}
		});
	}

	/**
	 * The operator of that name, or null for an unknown name.
	 */
	public Operator getOperator(String name)
	{
		// PostScriptFunction throws an IOException when this returns null.
		return operators.get(name);
	}
}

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
	private interface Compare { boolean apply(double a, double b); }

	private final Map<String, Operator> operators = new HashMap<String, Operator>();

	public Operators()
	{
		arithmetic("add", (a, b) -> bothInt(a, b) ? (Number) (a.intValue() + b.intValue()) : (Number) (a.floatValue() + b.floatValue()));
		arithmetic("sub", (a, b) -> bothInt(a, b) ? (Number) (a.intValue() - b.intValue()) : (Number) (a.floatValue() - b.floatValue()));
		arithmetic("mul", (a, b) -> bothInt(a, b) ? (Number) (a.intValue() * b.intValue()) : (Number) (a.floatValue() * b.floatValue()));
		arithmetic("div", (a, b) -> a.floatValue() / b.floatValue());
		arithmetic("idiv", (a, b) -> a.intValue() / b.intValue());
		arithmetic("mod", (a, b) -> a.intValue() % b.intValue());
		arithmetic("atan", (a, b) -> {
			float deg = (float) Math.toDegrees(Math.atan2(a.doubleValue(), b.doubleValue()));
			return deg < 0 ? deg + 360 : deg;
		});
		arithmetic("exp", (a, b) -> (float) Math.pow(a.doubleValue(), b.doubleValue()));
		arithmetic("bitshift", (a, b) -> b.intValue() >= 0 ? a.intValue() << b.intValue() : a.intValue() >> -b.intValue());
		unary("neg", a -> a instanceof Integer ? (Number) (-a.intValue()) : (Number) (-a.floatValue()));
		unary("abs", a -> a instanceof Integer ? (Number) Math.abs(a.intValue()) : (Number) Math.abs(a.floatValue()));
		unary("ceiling", a -> a instanceof Integer ? a : (float) Math.ceil(a.doubleValue()));
		unary("floor", a -> a instanceof Integer ? a : (float) Math.floor(a.doubleValue()));
		unary("round", a -> a instanceof Integer ? a : (float) Math.floor(a.doubleValue() + 0.5));
		unary("truncate", a -> a instanceof Integer ? a : (float) (long) a.doubleValue());
		unary("sqrt", a -> (float) Math.sqrt(a.doubleValue()));
		unary("sin", a -> (float) Math.sin(Math.toRadians(a.doubleValue())));
		unary("cos", a -> (float) Math.cos(Math.toRadians(a.doubleValue())));
		unary("ln", a -> (float) Math.log(a.doubleValue()));
		unary("log", a -> (float) Math.log10(a.doubleValue()));
		unary("cvi", a -> a.intValue());
		unary("cvr", a -> a.floatValue());
		compare("eq", (a, b) -> a == b);
		compare("ne", (a, b) -> a != b);
		compare("gt", (a, b) -> a > b);
		compare("ge", (a, b) -> a >= b);
		compare("lt", (a, b) -> a < b);
		compare("le", (a, b) -> a <= b);
		logic("and", true);
		logic("or", false);
		operators.put("xor", c -> {
			Object b = c.getStack().pop(), a = c.getStack().pop();
			c.getStack().push(a instanceof Boolean ? (Object) ((Boolean) a ^ (Boolean) b) : (Object) (((Number) a).intValue() ^ ((Number) b).intValue()));
		});
		operators.put("not", c -> {
			Object a = c.getStack().pop();
			c.getStack().push(a instanceof Boolean ? (Object) !(Boolean) a : (Object) ~((Number) a).intValue());
		});
		operators.put("true", c -> c.getStack().push(Boolean.TRUE));
		operators.put("false", c -> c.getStack().push(Boolean.FALSE));
		operators.put("pop", c -> c.getStack().pop());
		operators.put("dup", c -> c.getStack().push(c.getStack().peek()));
		operators.put("exch", c -> {
			Object b = c.getStack().pop(), a = c.getStack().pop();
			c.getStack().push(b);
			c.getStack().push(a);
		});
		operators.put("copy", c -> {
			int n = c.popInt();
			Stack<Object> s = c.getStack();
			int from = s.size() - n;
			for (int i = 0; i < n; i++)
				s.push(s.get(from + i));
		});
		operators.put("index", c -> {
			int n = c.popInt();
			c.getStack().push(c.getStack().get(c.getStack().size() - 1 - n));
		});
		operators.put("roll", c -> {
			int j = c.popInt(), n = c.popInt();
			Stack<Object> s = c.getStack();
			if (n <= 0)
				return;
			Object[] top = new Object[n];
			for (int i = n - 1; i >= 0; i--)
				top[i] = s.pop();
			for (int i = 0; i < n; i++)
				s.push(top[Math.floorMod(i - j, n)]);
		});
	}

	private static boolean bothInt(Number a, Number b)
	{
		return a instanceof Integer && b instanceof Integer;
	}

	private void arithmetic(String name, Binary op)
	{
		operators.put(name, c -> {
			Number b = c.popNumber(), a = c.popNumber();
			c.getStack().push(op.apply(a, b));
		});
	}

	private void unary(String name, java.util.function.Function<Number, Number> op)
	{
		operators.put(name, c -> c.getStack().push(op.apply(c.popNumber())));
	}

	private void compare(String name, Compare op)
	{
		operators.put(name, c -> {
			Object b = c.getStack().pop(), a = c.getStack().pop();
			boolean r = a instanceof Number ? op.apply(((Number) a).doubleValue(), ((Number) b).doubleValue())
					: op.apply(a.equals(b) ? 0 : 1, 0);
			c.getStack().push(r);
		});
	}

	private void logic(String name, boolean and)
	{
		operators.put(name, c -> {
			Object b = c.getStack().pop(), a = c.getStack().pop();
			if (a instanceof Boolean)
				c.getStack().push(and ? (Boolean) a && (Boolean) b : (Boolean) a || (Boolean) b);
			else
				c.getStack().push(and ? ((Number) a).intValue() & ((Number) b).intValue() : ((Number) a).intValue() | ((Number) b).intValue());
		});
	}

	/**
	 * The operator of that name, or null for an unknown name.
	 */
	public Operator getOperator(String name)
	{
		return operators.get(name);
	}
}

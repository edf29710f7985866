/*
 * Builds one of four function kinds from FunctionType in create, then fills domain and range from
 * the dictionary once the subclass constructor has returned, so no constructor may read them.
 * Callers go through eval, which clips each input to its Domain pair, runs the subclass's evaluate
 * and clips outputs against Range pairs. Stitching functions build their parts through create and
 * call each part's own eval, so every part applies its own clipping. The PostScript kind parses
 * its stream into nested lists once and runs them on a fresh stack per call.
 */
package forui.android.ForuiPDFViewer.Function;

import forui.android.ForuiPDFViewer.Function.Type4.ExecutionContext;
import forui.android.ForuiPDFViewer.Function.Type4.Operator;
import forui.android.ForuiPDFViewer.Function.Type4.Operators;
import forui.android.ForuiPDFViewer.Objects.PDFObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * A PDF function (sampled 0, exponential 2, stitching 3, PostScript calculator 4): m inputs in
 * Domain give n outputs, clipped to Range where one is given.
 */
public abstract class PDFunction
{
	/**
	 * Min and max pairs, one pair per input, so the input count is half the length.
	 */
	protected float[] domain;
	/**
	 * Null when the dictionary has no Range; eval then leaves outputs unclipped, but
	 * PostScriptFunction takes its output count from this array.
	 */
	protected float[] range;

	protected abstract float[] evaluate(float[] input) throws IOException;

	public static PDFunction create(PDFObject object) throws IOException
	{
		object.makeObject();
		PDFObject typeObject = object.searchDic("FunctionType");
		if (typeObject == null)
			throw new IOException("No FunctionType");
		PDFunction function;
		switch (typeObject.makeObject().getIntValue())
		{
		case 0: function = new SampledFunction(object); break;
		case 2: function = new ExponentialFunction(object); break;
		case 3: function = new StitchingFunction(object); break;
		case 4: function = new PostScriptFunction(object); break;
		// Type 1 and any other number stop here with an IOException.
		default: throw new IOException("Unsupported function type " + typeObject.getIntValue());
		}
		function.domain = floats(object, "Domain", null);
		function.range = floats(object, "Range", null);
		return function;
	}

	public int getNumberOfInputParameters()
	{
		return domain.length / 2;
	}

	public float[] eval(float[] input) throws IOException
	{
		float[] in = new float[getNumberOfInputParameters()];
		// Missing inputs become 0 and extra inputs are dropped; with Domain [0 1], input {1.5}
		// becomes {1} and an empty input becomes {0}.
		for (int i = 0; i < in.length; i++)
			in[i] = clip(i < input.length ? input[i] : 0, domain[2 * i], domain[2 * i + 1]);
		float[] out = evaluate(in);
		// Only outputs that have a whole Range pair are clipped.
		if (range != null)
			for (int i = 0; i < out.length && 2 * i + 1 < range.length; i++)
				out[i] = clip(out[i], range[2 * i], range[2 * i + 1]);
		return out;
	}

	protected static float clip(float x, float min, float max)
	{
		return Math.max(min, Math.min(max, x));
	}

	protected static float interpolate(float x, float xMin, float xMax, float yMin, float yMax)
	{
		// Linear map from [xMin,xMax] to [yMin,yMax]; x 0.5 over [0,1] to [0,10] gives 5, and an
		// empty interval gives yMin instead of dividing by zero.
		return xMax == xMin ? yMin : yMin + (x - xMin) * (yMax - yMin) / (xMax - xMin);
	}

	protected static float[] floats(PDFObject dict, String key, float[] defaultValue)
	{
		PDFObject value = dict.searchDic(key);
		// Only a missing key falls back to defaultValue.
		if (value == null)
			return defaultValue;
		PDFObject[] array = value.makeObject().getArrayValue();
		float[] result = new float[array.length];
		for (int i = 0; i < array.length; i++)
			result[i] = array[i].makeObject().getFloatValue();
		return result;
	}

	/** Type 0: samples on a grid, taken at the nearest grid point. */
	private static class SampledFunction extends PDFunction
	{
		private final int[] size;
		private final int bits;
		private final float[] encode;
		private final float[] decode;
		private final byte[] samples;

		SampledFunction(PDFObject dict)
		{
			float[] s = floats(dict, "Size", new float[0]);
			size = new int[s.length];
			for (int i = 0; i < s.length; i++)
				size[i] = (int) s[i];
			bits = dict.searchDic("BitsPerSample").makeObject().getIntValue();
			float[] e = new float[2 * size.length];
			for (int i = 0; i < size.length; i++)
				e[2 * i + 1] = size[i] - 1;
			encode = floats(dict, "Encode", e);
			// Decode falls back to Range, and that to null.
			decode = floats(dict, "Decode", floats(dict, "Range", null));
			samples = dict.getDecodedStreamByte();
		}

		@Override
		protected float[] evaluate(float[] input)
		{
			int outputs = decode.length / 2;
			int index = 0;
			// Walking from the last input to the first makes the first input vary fastest: Size
			// {3,2} with grid points 2 and 1 gives index 1*3+2 = 5.
			for (int i = size.length - 1; i >= 0; i--)
			{
				float e = interpolate(input[i], domain[2 * i], domain[2 * i + 1], encode[2 * i], encode[2 * i + 1]);
				// Rounds to the nearest sample instead of interpolating between samples.
				int grid = Math.round(clip(e, 0, size[i] - 1));
				index = index * size[i] + grid;
			}
			float[] out = new float[outputs];
			// With 8 bits, max is 255, so sample 255 maps to the top of the Decode pair.
			float max = (float) ((1L << bits) - 1);
			for (int j = 0; j < outputs; j++)
			{
				// Samples are packed with no padding, outputs of one grid point together; 8 bits,
				// 3 outputs, index 5 and j 1 start at bit 128, byte 16.
				long bit = ((long) index * outputs + j) * bits;
				long sample = 0;
				for (int b = 0; b < bits; b++, bit++)
				{
					int at = (int) (bit >> 3);
					// Bits are read from the high bit of each byte down, and bits past the end of
					// the data read as 0.
					int v = at < samples.length ? (samples[at] >> (7 - (int) (bit & 7))) & 1 : 0;
					sample = (sample << 1) | v;
				}
				out[j] = interpolate(sample, 0, max, decode[2 * j], decode[2 * j + 1]);
			}
			return out;
		}
	}

	/** Type 2: C0 + x^N * (C1 - C0). */
	private static class ExponentialFunction extends PDFunction
	{
		private final float[] c0, c1;
		private final float n;

		ExponentialFunction(PDFObject dict)
		{
			// The output count is the length of C0.
			c0 = floats(dict, "C0", new float[] {0});
			c1 = floats(dict, "C1", new float[] {1});
			n = dict.searchDic("N").makeObject().getFloatValue();
		}

		@Override
		protected float[] evaluate(float[] input)
		{
			// Only the first input is used; C0 {0}, C1 {1}, N 2 and x 0.5 give 0.25.
			float xn = (float) Math.pow(input[0], n);
			float[] out = new float[c0.length];
			for (int i = 0; i < out.length; i++)
				out[i] = c0[i] + xn * (c1[i] - c0[i]);
			return out;
		}
	}

	/** Type 3: one-input functions, each over its own interval of Bounds. */
	private static class StitchingFunction extends PDFunction
	{
		private final PDFunction[] functions;
		private final float[] bounds;
		private final float[] encode;

		StitchingFunction(PDFObject dict) throws IOException
		{
			PDFObject[] array = dict.searchDic("Functions").makeObject().getArrayValue();
			functions = new PDFunction[array.length];
			for (int i = 0; i < array.length; i++)
				functions[i] = create(array[i]);
			// k functions need k-1 Bounds, which split Domain into k intervals.
			bounds = floats(dict, "Bounds", new float[0]);
			encode = floats(dict, "Encode", null);
		}

		@Override
		protected float[] evaluate(float[] input) throws IOException
		{
			float x = input[0];
			int k = 0;
			// A value equal to a bound goes to the later function; with Domain [0 1], Bounds {0.5}
			// and x 0.5, k is 1 and the interval is [0.5, 1].
			while (k < bounds.length && x >= bounds[k])
				k++;
			float low = k == 0 ? domain[0] : bounds[k - 1];
			float high = k == bounds.length ? domain[1] : bounds[k];
			float e = interpolate(x, low, high, encode[2 * k], encode[2 * k + 1]);
			// The sub-function's eval clips to its own Domain and Range.
			return functions[k].eval(new float[] {e});
		}
	}

	/** Type 4: a PostScript calculator program, run on ExecutionContext's stack. */
	private static class PostScriptFunction extends PDFunction
	{
		/**
		 * One operator table serves every instance.
		 */
		private static final Operators OPERATORS = new Operators();
		private final List<Object> program;

		PostScriptFunction(PDFObject dict) throws IOException
		{
			String text = new String(dict.getDecodedStreamByte(), "ISO-8859-1");
			// Spacing out braces makes each brace a token of its own even when written against a
			// number.
			String[] tokens = text.replace("{", " { ").replace("}", " } ").trim().split("\\s+");
			int[] at = {0};
			while (at[0] < tokens.length && !tokens[at[0]].equals("{"))
				at[0]++;
			// Everything up to and including the first brace is skipped, and parse stops at its
			// matching close brace.
			at[0]++;
			program = parse(tokens, at);
		}

		/**
		 * The one-element array is a cursor shared with nested calls, so each returns with the
		 * position just past its own close brace.
		 */
		private static List<Object> parse(String[] tokens, int[] at)
		{
			List<Object> procedure = new ArrayList<Object>();
			while (at[0] < tokens.length)
			{
				String t = tokens[at[0]++];
				if (t.equals("}"))
					break;
				if (t.equals("{"))
					procedure.add(parse(tokens, at));
				else if (t.matches("[+-]?\\d+"))
					procedure.add(Integer.valueOf(t));
				else if (t.matches("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?"))
					procedure.add(Float.valueOf(t));
				else
					procedure.add(t);
			}
			return procedure;
		}

		@SuppressWarnings("unchecked")
		private static void run(List<Object> procedure, ExecutionContext context) throws IOException
		{
			Stack<Object> stack = context.getStack();
			for (Object item : procedure)
			{
				if (!(item instanceof String))
				{
					stack.push(item);
				}
				else if (item.equals("if"))
				{
					List<Object> then = (List<Object>) stack.pop();
					if ((Boolean) stack.pop())
						run(then, context);
				}
				else if (item.equals("ifelse"))
				{
					// The else procedure is on top, so it comes off first, then the then
					// procedure, then the condition.
					List<Object> otherwise = (List<Object>) stack.pop();
					List<Object> then = (List<Object>) stack.pop();
					run((Boolean) stack.pop() ? then : otherwise, context);
				}
				else
				{
					Operator op = context.getOperators().getOperator((String) item);
					if (op == null)
						throw new IOException("Unknown operator " + item);
					op.execute(context);
				}
			}
		}

		@Override
		protected float[] evaluate(float[] input) throws IOException
		{
			// A fresh context per call keeps nothing on the stack between evaluations.
			ExecutionContext context = new ExecutionContext(OPERATORS);
			for (float x : input)
				context.getStack().push(x);
			run(program, context);
			// Outputs are popped in reverse so out[0] gets the deepest value; a Range of six
			// numbers gives three outputs and the top of the stack goes to out[2].
			int n = range.length / 2;
			float[] out = new float[n];
			for (int i = n - 1; i >= 0; i--)
				out[i] = context.popReal();
			return out;
		}
	}
}

package forui.android.ForuiPDFViewer.Function.Type4;

import java.util.Stack;

/**
 * Keeps the state of a program execution
 *
 */
public class ExecutionContext 
{
	/**
	 * Evaluation stack
	 */
	private Stack<Object> stack = new Stack<Object>();

	/**
	 * Known operators
	 */
	private Operators operators;
	
	/**
	 * Initialises a new execution context
	 * @param operatorSet Operator set
	 */
	public ExecutionContext(Operators operatorSet) 
	{
		this.operators = operatorSet;
	}

	/**
	 * Returns the execution stack 
	 * @return Execution stack
	 */
	public Stack<Object> getStack() 
	{
		return stack;
	}

	/**
	 * Get known operators
	 * @return The operator set to use
	 */
	public Operators getOperators() 
	{
		return operators;
	}
	
	/**
	 * Pops a number from the stack
	 * @return The popped number
	 */
	public Number popNumber()
	{
		// Casts the top entry, so a non-Number entry throws ClassCastException and an empty stack
		// throws EmptyStackException.
		return (Number) stack.pop();
	}

	/**
	 * Pops an integer from the stack
	 * @return The popped integer
	 */
	public int popInt()
	{
		// Only Integer entries pass. A Double on top throws ClassCastException even when it holds
		// a whole value such as 3.0.
		return ((Integer) stack.pop()).intValue();
	}

	/**
	 * Pops a real number from the stack
	 * @return The popped number as a float
	 */
	public float popReal()
	{
		// Accepts any Number and narrows it to float.
		return ((Number) stack.pop()).floatValue();
	}
}

package forui.android.ForuiPDFViewer.Function.Type4;

/**
 * Type 4 function operators
 */
public interface Operator 
{
	/**
	 * Executes the operator pops operands from the stack puts results on the stack
	 * @param context State to use
	 */
	public void execute(ExecutionContext context);
}

// Stand-in for the server's adapter API: picks the native function name for an inbound request.
package commonj.connector.runtime;

public interface FunctionSelector {

	public String generateEISFunctionName(Object[] argObjects)
			throws SelectorException;

}

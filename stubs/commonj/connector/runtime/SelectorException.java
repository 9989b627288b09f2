// Stand-in for the server's adapter API: a FunctionSelector could not name the function.
package commonj.connector.runtime;

public class SelectorException extends Exception {

	public SelectorException(String message) {
		super(message);
	}

}

// Stand-in for the server's adapter API: nothing here calls a member of it.
package commonj.connector.runtime;

public interface InboundInteractionSpec {
}

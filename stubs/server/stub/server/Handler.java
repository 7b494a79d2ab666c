// Stand-in for the app's backend, which can't be had: one endpoint of it.
package stub.server;

/** Answers the requests routed to one path prefix. */
public interface Handler {
    Response handle(Request request) throws Exception;
}

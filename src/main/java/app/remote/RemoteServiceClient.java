/*
 * Wraps the RemoteService given at construction, which never changes afterwards.
 */
package app.remote;

/**
 * Client side of a remote service; its calls run against the service it was bound to.
 */
public class RemoteServiceClient {
    private final RemoteService service;

    public RemoteServiceClient(RemoteService service) {
        this.service = service;
    }

    /**
     * Package-private static accessor, so only code in app.remote reaches the service.
     */
    static RemoteService getService(RemoteServiceClient client) {
        return client.service;
    }
}

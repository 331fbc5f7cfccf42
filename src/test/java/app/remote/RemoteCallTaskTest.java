/*
 * Checks that RemoteCallTask passes its client's result to the listener, that onReleased then
 * delivers null, and that execute throws NullPointerException when the client has no service.
 */
package app.remote;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class RemoteCallTaskTest {

    @Test
    public void taskRunsItsRequestOnTheServiceAndReleasesWithNull() throws Exception {
        List<Object> results = new ArrayList<>();
        // The lambda acts as the service, answering every request at once with "id-42".
        RemoteServiceClient client = new RemoteServiceClient(callback -> callback.onResult("id-42"));
        RemoteCallTask task = new RemoteCallTask(client, results::add);
        task.execute();
        task.onReleased();
        assertEquals(Arrays.asList("id-42", null), results);

        try {
            new RemoteCallTask(new RemoteServiceClient(null), results::add).execute();
            throw new AssertionError("ran without a service");
        } catch (NullPointerException expected) {
        }
    }
}

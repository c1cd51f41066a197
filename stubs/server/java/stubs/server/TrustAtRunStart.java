// Part of the stand-ins for the outside servers: a JUnit listener (surefire's "listener" property) that
// makes the stand-in's run-time certificate the JVM's default trust before any test starts the app, so
// the app's https client trusts it whichever test class runs first.
package stubs.server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

public class TrustAtRunStart extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StubServers.trust();
    }
}

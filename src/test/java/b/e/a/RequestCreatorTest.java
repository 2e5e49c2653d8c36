/*
 * Checks that createRequest gives each request its own id and start time and keeps the URI. It
 * should default the priority to NORMAL but keep one set on the builder, and log under the Picasso
 * tag when logging is on.
 */
package b.e.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RequestCreatorTest {

    @Test
    public void eachRequestGetsAFreshIdTheStartTimeAndNormalPriority() {
        Picasso picasso = new Picasso();
        Uri uri = Uri.parse("https://admin.shop.example/origin.png");
        RequestCreator creator = new RequestCreator(picasso, uri, 0);

        Request first = creator.createRequest(1000L);
        Request second = creator.createRequest(2000L);
        assertNotEquals(first.id, second.id);
        assertEquals(1000L, first.started);
        assertEquals(2000L, second.started);
        assertEquals(uri, first.uri);
        assertEquals(Picasso.Priority.NORMAL, first.priority);

        RequestCreator urgent = new RequestCreator(picasso, uri, 0);
        urgent.data.priority = Picasso.Priority.HIGH;
        picasso.loggingEnabled = true;
        Request third = urgent.createRequest(3000L);
        assertEquals(Picasso.Priority.HIGH, third.priority);
        // Logging is switched on only before the third request, so the first entry under the tag
        // is expected to be that request's created line.
        assertTrue(ShadowLog.getLogsForTag("Picasso").get(0).msg.startsWith("Main created [R" + third.id + "]"));
    }
}

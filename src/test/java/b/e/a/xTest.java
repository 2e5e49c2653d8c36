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
public class xTest {

    @Test
    public void eachRequestGetsAFreshIdTheStartTimeAndNormalPriority() {
        t picasso = new t();
        Uri uri = Uri.parse("https://admin.shop.example/origin.png");
        x creator = new x(picasso, uri, 0);

        w first = creator.a(1000L);
        w second = creator.a(2000L);
        assertNotEquals(first.a, second.a);
        assertEquals(1000L, first.b_4);
        assertEquals(2000L, second.b_4);
        assertEquals(uri, first.uri);
        assertEquals(t.e_2.NORMAL, first.priority);

        x urgent = new x(picasso, uri, 0);
        urgent.b_4.f = t.e_2.HIGH;
        picasso.n = true;
        w third = urgent.a(3000L);
        assertEquals(t.e_2.HIGH, third.priority);
        assertTrue(ShadowLog.getLogsForTag("Picasso").get(0).msg.startsWith("Main created [R" + third.a + "]"));
    }
}

/*
 * Tests the print channel. CommandQueue is expected to hand out blocks in insertion order and to
 * make dequeue wait until a block arrives. IdleWatchdog, run on its own thread, is expected to
 * queue its payload on the shared queue after its delay and then close both port streams.
 */
package channel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import port.PortManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ChannelTest {

    @Test(timeout = 10000)
    public void queueKeepsOrderAndDequeueWaitsForABlock() throws Exception {
        CommandQueue queue = new CommandQueue();
        // DataBlock never marks a block urgent, so a later "urgent" block stays behind.
        queue.enqueue(new byte[] {1}, false);
        queue.enqueue(new byte[] {2}, true);
        assertArrayEquals(new byte[] {1}, queue.dequeue().bytes);
        assertArrayEquals(new byte[] {2}, queue.dequeue().bytes);

        // Runs dequeue on another thread; 200 ms later it must still be waiting, and the enqueue
        // that follows must release it with that block.
        FutureTask<DataBlock> taker = new FutureTask<>(queue::dequeue);
        new Thread(taker).start();
        Thread.sleep(200);
        assertFalse(taker.isDone());
        queue.enqueue(new byte[] {3}, false);
        assertArrayEquals(new byte[] {3}, taker.get(5, TimeUnit.SECONDS).bytes);
    }

    @Test(timeout = 10000)
    public void idleWatchdogQueuesThePayloadThenClosesThePort() throws Exception {
        // Clearing the singleton makes getInstance build a fresh queue, so nothing queued earlier
        // comes out before the payload.
        CommandQueue.s_instance = null;
        AtomicInteger closed = new AtomicInteger();
        // Both port streams count their close calls, so the test can see when the watchdog closes
        // the port.
        PortManager.getInstance().input = new ByteArrayInputStream(new byte[0]) {
            @Override public void close() { closed.incrementAndGet(); }
        };
        PortManager.getInstance().output = new ByteArrayOutputStream() {
            @Override public void close() { closed.incrementAndGet(); }
        };
        byte[] payload = {16, 4, 5};
        Thread watchdog = new Thread(new IdleWatchdog(payload, 1000));
        long start = System.currentTimeMillis();
        watchdog.start();

        DataBlock first = CommandQueue.getInstance().dequeue();
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertSame(payload, first.bytes);
        assertEquals(0, closed.get());

        watchdog.join();
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(2, closed.get());
    }
}

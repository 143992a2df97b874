/*
 * Exercises PCMonitor as a blocking queue: order with produceFront, a consumer that blocks until
 * another thread produces, draining after close, and a timed consume that gives up.
 */
package cc.calsavan.v15;

import static org.junit.Assert.*;

import org.junit.Test;

public class PCMonitorTest {

	@Test
	public void produceFrontJumpsTheFifoQueue() {
		PCMonitor<String> Q = new PCMonitor<String>();
		Q.produce("b");
		Q.produce("c");
		Q.produceFront("a");
		assertEquals("a", Q.consume());
		assertEquals("b", Q.consume());
		assertEquals("c", Q.consume());
	}

	@Test(timeout = 10000)
	public void blockedConsumerIsWokenByAProducer() throws Exception {
		final PCMonitor<String> Q = new PCMonitor<String>();
		final String[] Got = new String[1];
		Thread T = new Thread() {
			public void run() { Got[0] = Q.consume(); }
		};
		T.start();
		while (Q.getWaitingConsumers() == 0) Thread.sleep(5);
		new Thread() {
			public void run() { Q.produce("x"); }
		}.start();
		T.join();
		assertEquals("x", Got[0]);
	}

	@Test(timeout = 10000)
	public void closedQueueHandsOutTheRestThenNull() {
		PCMonitor<String> Q = new PCMonitor<String>();
		Q.produce("a");
		Q.produce("b");
		Q.close();
		assertEquals("a", Q.consume());
		assertEquals("b", Q.consume());
		// After close, queued items still come out in order, then consume returns null instead of
		// blocking.
		assertNull(Q.consume());
	}

	@Test(timeout = 10000)
	public void consumeWithTimeoutGivesNullWhenNothingComes() {
		PCMonitor<String> Q = new PCMonitor<String>();
		assertNull(Q.consume(50));
		// A timed-out consumer must also drop out of the waiting count.
		assertEquals(0, Q.getWaitingConsumers());
	}
}

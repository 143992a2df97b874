package cc.calsavan.v15;

import java.util.LinkedList;

/**
 * A simple consumer producer queue.
 */
public class PCMonitor<E> {

	private LinkedList<E> Queue;
	private int WaitingConsumers = 0;
	private boolean Closed;
	
	public PCMonitor() {
		Queue = new LinkedList<E>();
		Closed = false;
	}

	public synchronized int getWaitingConsumers() {
		return WaitingConsumers;
	}
	
	public synchronized int getQueueSize() {
		return Queue.size();
	}
	
	// Does a non-consuming wait.
	public synchronized void sleepOn() {
		while (Queue.size() == 0) {
			// Return if the queue is closed and empty.
			if (isClosed())
				return;

			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// This waiter takes nothing, so it passes the wakeup on. Without this, a consumer waiting
		// for the same item could stay asleep.
		notify();
	}
	
	public synchronized E consume() {
		WaitingConsumers++;
		// The condition is re-checked after each wakeup because another consumer may have taken
		// the item. Items left after close are still handed out before null is returned.
		while (Queue.size() == 0) {
			// Return null if the queue is closed and empty.
			if (isClosed()) {
				WaitingConsumers--;
				return null;
			}

			try {
				wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		WaitingConsumers--;
		E O = Queue.getFirst();
		Queue.removeFirst();
		return O;
	}

	// Consume with optional timeout in mS
	public synchronized E consume(long wait) {
		WaitingConsumers++;
		// Unlike consume(), this returns null as soon as the queue is closed, even if items
		// remain. It waits at most once, and a wait of 0 waits until notified.
		if (isClosed()) {
			WaitingConsumers--;
			return null;
		}
		
		if (Queue.size() == 0) {
			try {
				wait(wait);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		if (isClosed()) {
			WaitingConsumers--;
			return null;
		}

		if (Queue.size() == 0) {
			WaitingConsumers--;
			return null;
		}
		
		WaitingConsumers--;
		E O = Queue.getFirst();
		Queue.removeFirst();
		return O;
	}
	
	public synchronized void produce(E O) {
		Queue.add(O);
		notify();
	}

	public synchronized void produceFront(E O) {
		Queue.addFirst(O);
		notify();
	}
	
	// Marks the queue closed and wakes all waiting consumers.
	public synchronized void close() {
		Closed = true;
		notifyAll();
	}
	
	// Is the queue open or closed.
	public synchronized boolean isClosed() {
		return Closed;
	}
	
	public synchronized boolean isOpen() {
		return ! Closed;
	}
}

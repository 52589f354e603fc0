/*
 * Bounded message log: enq appends at the tail and then drops from the head until at most
 * queueLength entries remain. The limit is 10 by default and never below 1. When debug mode is on,
 * each message is printed first. lists joins the kept messages with newlines, oldest first.
 */
package net.mitevo.BytesUtil;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Keeps the latest messages, oldest first; in debug mode each one is printed too
 */
public class ErrMsgQueue {

	private final Deque<String> queue = new ArrayDeque<>();
	private int queueLength = 10;
	private boolean debugMode = false;

	public synchronized void enq(String msg) {
		if (debugMode) {
			System.out.println(msg);
		}
		queue.addLast(msg);
		while (queue.size() > queueLength) {
			queue.removeFirst();
		}
	}

	public synchronized void reset() {
		queue.clear();
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public synchronized void setQueueLength(int n) {
		queueLength = Math.max(1, n);
		while (queue.size() > queueLength) {
			queue.removeFirst();
		}
	}

	public synchronized String lists() {
		return String.join("\n", queue);
	}
}

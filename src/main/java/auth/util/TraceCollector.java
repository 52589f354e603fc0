package auth.util;

import net.mitevo.BytesUtil.ErrMsgQueue;

/**
 * Collects the trace messages of auth.otp in an ErrMsgQueue
 */
public class TraceCollector extends ErrMsgQueue {

	public void record(String message) {
		enq(message);
	}
}

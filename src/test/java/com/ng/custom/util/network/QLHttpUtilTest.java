/*
 * Checks that an HTTP request which fails, started from a thread other than the main one, reaches
 * its callback exactly once, on the main thread, with no message, and leaves no request pending.
 * The callback writes each reply and the thread it ran on into two shared lists. The test thread
 * reads those lists only after the worker has finished and the stub servers have settled.
 */
package com.ng.custom.util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.stub.StubServers;

@RunWith(RobolectricTestRunner.class)
public class QLHttpUtilTest {

	/** A request that fails (404), started from a worker thread, is answered once, on the main thread, with a null message. */
	@Test
	public void failedRequestFromWorkerThreadRepliesOnceOnMainThreadWithNullMessage() throws Exception {
		StubServers.start();
		final List<QLHttpReply> replies = new ArrayList<QLHttpReply>();
		final List<Thread> threads = new ArrayList<Thread>();
		// The request is started off the main thread so the test can check that the reply is moved
		// onto the main looper's thread and not delivered on the worker.
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				QLHttpUtil http = new SMCHttpPost(RuntimeEnvironment.getApplication());
				http.setUrl("http://portal.example:2080/topic-service/no-such-path.to");
				Map<String, Object> entity = new HashMap<String, Object>();
				entity.put("id", 1);
				http.setEntity(entity);
				http.setUseCache(false);
				http.startConnection(new QLHttpResult() {
					@Override
					public void reply(QLHttpReply reply) {
						replies.add(reply);
						threads.add(Thread.currentThread());
					}
				});
			}
		});
		worker.start();
		// Joining the worker is not enough by itself, because the callback is expected on the main
		// thread.
		worker.join();

		// Settling lets that reply arrive before the lists are read.
		StubServers.settle();

		assertEquals(1, replies.size());
		assertNotNull(replies.get(0));
		assertNull(replies.get(0).getReplyMsg());
		assertNull(replies.get(0).getReplyMsgAsString());
		assertSame(Looper.getMainLooper().getThread(), threads.get(0));
		// A pending count of 0 shows that the failed request was not left counted as in flight.
		assertEquals(0, QLHttpUtil.pendingCount());
	}
}

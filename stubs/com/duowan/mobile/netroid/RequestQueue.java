// Stand-in for the Netroid library's request queue: runs requests on a pool of worker threads.
package com.duowan.mobile.netroid;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.request.JsonObjectRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
	private final Network network;
	private final int threads;
	private ExecutorService pool;

	/** The cache is not used: requests always go to the network. */
	public RequestQueue(Network network, int threadPoolSize, DiskCache cache) {
		this.network = network;
		this.threads = threadPoolSize;
	}

	/** Starts the worker threads; requests are taken from then on. */
	public synchronized void start() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(threads);
		}
	}

	public synchronized void add(final JsonObjectRequest request) {
		if (pool == null) {
			throw new IllegalStateException("queue not started");
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				request.perform(network);
			}
		});
	}

	public Network getNetwork() {
		return network;
	}
}

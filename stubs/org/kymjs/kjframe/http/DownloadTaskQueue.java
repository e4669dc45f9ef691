// Stand-in for the KJFrame library's download queue: the downloads one KJHttp has running.
package org.kymjs.kjframe.http;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskQueue {
	private final List<DownloadController> tasks = new ArrayList<DownloadController>();

	synchronized void add(DownloadController task) {
		tasks.add(task);
	}

	synchronized void remove(DownloadController task) {
		tasks.remove(task);
	}

	public synchronized void clear() {
		tasks.clear();
	}
}

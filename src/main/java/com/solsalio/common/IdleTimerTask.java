/*
 * A Timer task for the download service. Each run it stops the service only when the shared static
 * set of URLs still downloading is empty; otherwise the run does nothing.
 */
package com.solsalio.common;

import java.util.TimerTask;

/** Stops the download service once it has been idle (no download left) for a while. */
class IdleTimerTask extends TimerTask {
	private final DownloadingService service;

	IdleTimerTask(DownloadingService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// downloadingUrls is static and shared with the service, and this check runs on the
		// Timer's thread.
		if (DownloadingService.downloadingUrls.isEmpty()) {
			service.stopSelf();
		}
	}
}

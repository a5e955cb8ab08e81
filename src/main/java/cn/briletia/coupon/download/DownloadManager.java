/*
 * mInfos holds the in-memory record of each URL, mWorkers the thread meant to be running for it,
 * and mListeners its listeners, and all three are guarded by this object's lock. enqueueDownload
 * or resumeDownload calls start, which registers a worker thread that runs load. A worker counts
 * as current only while mWorkers still maps its URL to that exact thread, so pausing means
 * removing the thread from the map: the thread then stops at its next read and reports a pause.
 * Every outcome reaches listeners through post, which hands it to the main looper.
 */
package cn.briletia.coupon.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.briletia.coupon.db.PackageInfoHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads files over HTTP, one thread per file, with progress, pause and resume (a resumed
 * download asks the server for the rest with a Range header). Every change of state is kept in
 * PackageInfoHandler, so records outlive the process. Listener calls arrive on the main thread.
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";
	private static DownloadManager mIns;

	public static synchronized DownloadManager getIns(Context context) {
		if (mIns == null) {
			mIns = new DownloadManager(context.getApplicationContext());
		}
		return mIns;
	}

	public interface DownloadListener {
		void onDownloadStarted(LoadInfo info);

		void onDownloadSuccess(LoadInfo info);

		void onDownloadFailed(LoadInfo info);

		void onDownloadPause(LoadInfo info);

		void onDownloadProgress(LoadInfo info, long progressSize, long total);
	}

	/**
	 * The store that the constructor reads JSON records from and that save writes them to.
	 */
	private final PackageInfoHandler mHandler;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Keyed by URL. Once a record is created it stays here for the life of the process, so
	 * queryDownload can still see finished and failed downloads.
	 */
	private final Map<String, LoadInfo> mInfos = new HashMap<String, LoadInfo>();
	/**
	 * A URL is present exactly while a worker is expected to run for it; that is how
	 * enqueueDownload and resumeDownload refuse a second thread.
	 */
	private final Map<String, Thread> mWorkers = new HashMap<String, Thread>();
	private final Map<String, List<DownloadListener>> mListeners = new HashMap<String, List<DownloadListener>>();

	private DownloadManager(Context context) {
		mHandler = new PackageInfoHandler(context);
		// later rows are newer states of the same download
		for (String s : mHandler.queryAllPackageInfo()) {
			LoadInfo info = LoadInfo.fromJson(s);
			if (info != null && !info.isEmpty()) {
				// a download cut off with the last process continues only when resumed
				if (info.mStatus == LoadInfo.STATUS_LOADING || info.mStatus == LoadInfo.STATUS_WAITING) {
					info.mStatus = LoadInfo.STATUS_PAUSE;
				}
				mInfos.put(info.mUrl, info);
			}
		}
	}

	public synchronized LoadInfo queryDownload(String url) {
		return url == null ? null : mInfos.get(url);
	}

	/**
	 * Returns null when the record has no path or its file is no longer on disk, even if the
	 * record says finished.
	 */
	public File getDownloadFile(LoadInfo info) {
		if (info == null || info.mPath == null) {
			return null;
		}
		File file = new File(info.mPath);
		return file.exists() ? file : null;
	}

	public synchronized void registDownloadListener(String url, DownloadListener listener) {
		if (url == null || listener == null) {
			return;
		}
		List<DownloadListener> list = mListeners.get(url);
		if (list == null) {
			// Copy-on-write because post iterates the list on the main thread outside the lock
			// while listeners may be added or removed; the iteration works on a snapshot.
			list = new CopyOnWriteArrayList<DownloadListener>();
			mListeners.put(url, list);
		}
		// Registering the same listener twice has no effect, so it is notified only once per
		// event.
		if (!list.contains(listener)) {
			list.add(listener);
		}
	}

	public synchronized void unregistDownloadListener(String url, DownloadListener listener) {
		List<DownloadListener> list = url == null ? null : mListeners.get(url);
		if (list != null) {
			list.remove(listener);
		}
	}

	/**
	 * Starts downloading req's url into req's folder. restart drops what an earlier attempt left;
	 * otherwise a partial file is continued. Returns false when it is already running or the
	 * request is unusable.
	 */
	public synchronized boolean enqueueDownload(LoadReq req, boolean restart) {
		if (req == null || req.getUrl() == null || req.getUrl().length() == 0 || req.getDir() == null) {
			return false;
		}
		String url = req.getUrl();
		if (mWorkers.containsKey(url)) {
			return false;
		}
		LoadInfo info = mInfos.get(url);
		// A new record, and an empty file, are made when the URL is unknown, restart is true or
		// the last run finished; otherwise the old record is reused, so a paused or failed
		// download continues from mLoadedSize.
		if (info == null || restart || info.isLoadFinished()) {
			info = new LoadInfo(url, new File(req.getDir(), fileName(url)).getAbsolutePath());
			// Removing the file makes load begin at byte 0, because load resumes only from a file
			// that exists.
			new File(info.mPath).delete();
			mInfos.put(url, info);
		}
		start(info);
		return true;
	}

	public synchronized LoadInfo pauseDownload(String url) {
		LoadInfo info = queryDownload(url);
		if (info != null && !info.isLoadFinished()) {
			info.mStatus = LoadInfo.STATUS_PAUSE;
			// Removing the worker is what stops it, because load checks isCurrent before every
			// write and the thread will no longer match.
			Thread worker = mWorkers.remove(url);
			if (worker != null) {
				worker.interrupt();
			}
			// Saves the pause right away, so the record survives the process even if the thread
			// takes a while to notice.
			save(info);
		}
		return info;
	}

	public synchronized LoadInfo resumeDownload(String url) {
		LoadInfo info = queryDownload(url);
		// A finished download is never restarted here, and a running one is not started twice.
		if (info != null && !info.isLoadFinished() && !mWorkers.containsKey(url)) {
			start(info);
		}
		return info;
	}

	/**
	 * Every caller holds the lock. The worker is put into mWorkers before it starts, so its first
	 * isCurrent check already sees itself as current.
	 */
	private void start(final LoadInfo info) {
		info.mStatus = LoadInfo.STATUS_LOADING;
		save(info);
		Thread worker = new Thread("download " + info.mUrl) {
			@Override
			public void run() {
				load(info, this);
			}
		};
		mWorkers.put(info.mUrl, worker);
		worker.start();
	}

	/**
	 * Compares by identity: after a pause, or a pause followed by a resume that registers a new
	 * thread, the old thread gets false.
	 */
	private synchronized boolean isCurrent(LoadInfo info, Thread worker) {
		return mWorkers.get(info.mUrl) == worker;
	}

	private void load(final LoadInfo info, Thread worker) {
		HttpURLConnection conn = null;
		try {
			File file = new File(info.mPath);
			file.getParentFile().mkdirs();
			// Takes the smaller of the file's length and the recorded count; for example, a record
			// of 8192 with a 5000-byte file asks for bytes=5000-.
			long from = file.exists() ? Math.min(file.length(), info.mLoadedSize) : 0;
			conn = (HttpURLConnection) new URL(info.mUrl).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new java.io.IOException("HTTP " + code);
			}
			if (code == HttpURLConnection.HTTP_OK) {
				// In that case out below is opened without append, so the file is overwritten from
				// its start.
				from = 0; // the server sends the whole file again
			}
			long length = conn.getContentLengthLong();
			info.mLoadedSize = from;
			// Total is the resume point plus what is still to come: from 5000 and a Content-Length
			// of 3000 give 8000; an unknown length stays -1 until the download finishes.
			info.mContentSize = length < 0 ? -1 : from + length;
			// Started is reported only for a download that begins at byte 0, not for one that
			// continues.
			if (from == 0) {
				post(info, 0);
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file, from > 0);
			try {
				byte[] buf = new byte[8192];
				long lastPost = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					// Checking before the write means that a paused thread never adds bytes after
					// the pause.
					if (!isCurrent(info, worker)) {
						post(info, 3); // paused
						return;
					}
					out.write(buf, 0, n);
					info.mLoadedSize += n;
					long now = System.currentTimeMillis();
					// Progress is posted at most about every 200 ms, so a fast connection does not
					// flood the main thread.
					if (now - lastPost > 200) {
						lastPost = now;
						post(info, 4);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The last check and the removal happen under the lock that pauseDownload takes, so a
			// pause either comes first and this thread reports paused, or finds the record
			// finished and leaves it alone.
			synchronized (this) {
				if (!isCurrent(info, worker)) {
					post(info, 3);
					return;
				}
				mWorkers.remove(info.mUrl);
				// The final size becomes the number of bytes received, which also replaces a -1
				// from an unknown length.
				info.mContentSize = info.mLoadedSize;
				info.mStatus = LoadInfo.STATUS_FINISHED;
				save(info);
			}
			// A last progress with loaded equal to total goes out just before success.
			post(info, 4);
			post(info, 1);
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + info, e);
			synchronized (this) {
				// A thread that was paused and then hit an error reports a pause, not a failure,
				// and leaves the record as it is.
				if (!isCurrent(info, worker)) {
					post(info, 3);
					return;
				}
				mWorkers.remove(info.mUrl);
				info.mStatus = LoadInfo.STATUS_FAILED;
				save(info);
			}
			post(info, 2);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** what: 0 started, 1 success, 2 failed, 3 paused, 4 progress */
	private void post(final LoadInfo info, final int what) {
		// The sizes are copied now because the worker keeps changing them; a progress callback
		// gets the values from the moment of posting, although info itself is passed as the live
		// record.
		final long loaded = info.mLoadedSize;
		final long total = info.mContentSize;
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<DownloadListener> list;
				// Only the lookup needs the lock; the copy-on-write list can be iterated outside
				// it.
				synchronized (DownloadManager.this) {
					list = mListeners.get(info.mUrl);
				}
				// A pause notice is dropped once the record is no longer paused, for example after
				// a resume, so a stale thread's late report cannot reach listeners.
				if (list == null || (what == 3 && info.mStatus != LoadInfo.STATUS_PAUSE)) {
					return;
				}
				for (DownloadListener l : list) {
					switch (what) {
					case 0:
						l.onDownloadStarted(info);
						break;
					case 1:
						l.onDownloadSuccess(info);
						break;
					case 2:
						l.onDownloadFailed(info);
						break;
					case 3:
						l.onDownloadPause(info);
						break;
					default:
						l.onDownloadProgress(info, loaded, total);
						break;
					}
				}
			}
		});
	}

	/**
	 * A failed save is only logged, so the in-memory record can be ahead of what the next process
	 * will load.
	 */
	private void save(LoadInfo info) {
		try {
			mHandler.insert(Collections.singletonList(info.toJson()));
		} catch (Exception e) {
			Log.w(TAG, "record not saved: " + info, e);
		}
	}

	/**
	 * The text after the last slash, with any query removed, becomes the name: .../a/app.apk?v=2
	 * gives app.apk. A URL that ends in a slash gets its hashCode in hex plus .apk.
	 */
	private static String fileName(String url) {
		String path = url;
		int q = path.indexOf('?');
		if (q >= 0) {
			path = path.substring(0, q);
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() == 0 ? Integer.toHexString(url.hashCode()) + ".apk" : name;
	}
}

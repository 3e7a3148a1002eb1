/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK to external
 * storage with resume support, checks its signature and then starts the system installer.
 * checkVersion sends the device id and installed version name; its response handler records an
 * "upData" preference and posts numbered messages to MyHandler, which shows the dialogs.
 * Confirming a dialog starts DownloadFilesTask, which reports storage, connection, cancel and
 * completion outcomes back through MyHandler; message 3 leads to ReplaceLaunchApk. Most state is
 * in static fields that the constructor, the response handler and the task write and that the
 * others later read, so the constructor must run first and checkVersion's response must arrive
 * before any download.
 */
package com.ul.truckman.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.R;
import com.ul.truckman.YDTApplication;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.VersionUpdate;
import com.ul.truckman.model.response.VersionData;
import com.ul.truckman.view.component.mcall.MyStyleDialog;
import com.ul.truckman.view.component.mcall.MyStyleDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class UpdateManager {

	private static Activity context;// 上下文
	private PackageInfo info;
	/**
	 * Set from the server reply: 0 shows a dialog that can be postponed, 1 shows a single-button
	 * prompt, and any other value shows nothing.
	 */
	private static int updateType;
	/**
	 * Server file size from getContentLength; 0, -1 and -2 all mean the size could not be
	 * obtained.
	 */
	private static long fileTotalSize;
	private static String path;
	/**
	 * Replaced by the download task with the URL's last segment including its leading slash, so
	 * path + fileName is always a full path: a URL ending in "/x.apk" gives "/x.apk".
	 */
	private static String fileName = "truckman.apk";
	private Handler handler;
	private static String version;
	private static String apkDownUrl;
	private static String packageName;
	/**
	 * The constructor's type argument: when no update exists, 1 shows a "latest version" toast and
	 * 0 posts message 6, which falls to MyHandler's default branch.
	 */
	private static int where;

	private MyStyleDialogBuilder.MyProgressDialog progressDialog;

	private TelephonyManager tm;
	private static String requestUrl;
	private DownloadFilesTask task;
	private String instruction;

	/**
	 * Every status from the background task goes through this handler, so dialogs and toasts run
	 * on the thread that created it.
	 */
	private static MyHandler mHandler;// 消息处理

	/** * 获取存储卡的剩余容量，单位为MB */
	private static long getUsableStorage() {
		// Result is -1 when storage is not mounted, otherwise whole megabytes rounded down: 7000
		// free blocks of 4096 bytes are 28,672,000 bytes, which is 27 MB, below the 30 MB the
		// download needs.
		long blockSize = 0;
		long availaBlock = 0;
		long availSize = -1;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 首先判断SD卡是否挂载时
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			availaBlock = statfs.getAvailableBlocks();
			blockSize = statfs.getBlockSize();
			// The operands are longs, so the product does not overflow for large cards.
			availSize = availaBlock * blockSize / 1024 / 1024;
		}
		return availSize;
	}

	public UpdateManager(Context mcontext, int type) {
		// The context must be an Activity or this cast throws; each new instance overwrites the
		// shared static fields.
		context = (Activity) mcontext;
		where = type;
		dialogBuilder = new MyStyleDialogBuilder(mcontext);
		requestUrl = "http://updates.example:8810/app/versionUpdate.do";
		mHandler = new MyHandler();
		try {
			// If the lookup fails, info stays null and later reads of versionName or versionCode
			// throw.
			info = mcontext.getPackageManager().getPackageInfo(
					mcontext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tm = (TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private interface DialogHandler {
		public void fun();
	}

	private MyStyleDialogBuilder dialogBuilder;

	// 检查版本
	public void checkVersion() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HandlerWhat.VERSIONUPDATE:
					Backtrack backtrack = (Backtrack) msg.obj;
					// State "0" means no newer version and "1" means one exists; "upData" is
					// stored as 0 or 1 to match.
					if (backtrack.getState().equals("0")
							&& where == 1) {
						Message m = Message.obtain(mHandler);
						m.what = 2;
						mHandler.sendMessage(m);
						PreferenceUtils.setPrefInt(context, "upData", 0);
					}
					if (backtrack.getState().equals("0")
							&& where == 0) {
						mHandler.sendEmptyMessage(6);
						PreferenceUtils.setPrefInt(context, "upData", 0);
					}
					if (backtrack.getState().equals("1")) {
						PreferenceUtils.setPrefInt(context, "upData", 1);
						Gson gson = new Gson();
						// The data is a JSON list of which only the first entry is used; an empty
						// list throws at get(0).
						List<VersionData> VersionDatas = gson.fromJson(backtrack
								.getData().toString(),
								new TypeToken<List<VersionData>>() {
								}.getType());
						VersionData versionData = VersionDatas.get(0);
						// A non-numeric update type throws NumberFormatException here.
						updateType = Integer.valueOf(versionData.getUpdateType());
						apkDownUrl = versionData.getDownUrl();
						version = versionData.getVersion();
						instruction = versionData.getInstruction();

						// Fields are set before posting so that case 0 of MyHandler reads the new
						// values.
						Message m = Message.obtain(mHandler);
						m.what = 0;
						mHandler.sendMessage(m);
					}
					break;
				case HandlerWhat.VERSIONUPDATEERROR:
					PreferenceUtils.setPrefInt(context, "upData", 0);
					String error = (String) msg.obj;
					Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		((YDTApplication) context.getApplication()).getNetwork().versionUpdate(
				handler,
				new VersionUpdate("android", tm.getDeviceId(), info.versionName),
				getClass().getSimpleName());
	}

	/**
	 * Calling this before checkVersion leaves handler null and throws; it also drops any response
	 * message still queued.
	 */
	public void cancel() {
		((YDTApplication) context.getApplication()).getNetwork().cancel(
				getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 发现版本更新
				int versionCode = info.versionCode;
				String versionName = info.versionName;
				packageName = info.applicationInfo.packageName;
				String content = "发现新版本："+version+"\n\n更新内容:"+instruction;
				// Type 0 lets the user choose "later"; type 1 only offers confirmation.
				if (updateType == 0) {
					dialogBuilder.showAlertDialog("卡车联盟", "现在升级",
							"以后更新", content,
							new MyStyleDialog.ClickListenerInterface() {

								@Override
								public void doConfirm(View v) {
									predownloadapk();
								}

								@Override
								public void doCancel(View v) {
								}
							});
				} else if (updateType == 1) {
					dialogBuilder.showPromptDialog("软件更新", content,
							new MyStyleDialog.ConfirmListenerInterface() {

								@Override
								public void doConfirm(View v) {
									UpdateManager.this.predownloadapk();
								}
							});
				}
				break;
			case 1:
				// 没网络
				dialogBuilder.showPromptDialog(R.string.prompt,
						R.string.networkerror, new MyStyleDialog.ConfirmListenerInterface() {

							@Override
							public void doConfirm(View v) {

							}
						});
				break;
			case 2:
				Toast.makeText(context, "当前版本为最新版本", Toast.LENGTH_SHORT).show();
				break;
			// Posted either when the file on disk already matches the server size or after a
			// complete download.
			case 3:
				// 运行新版本的软件
				ReplaceLaunchApk(path + fileName);
				break;
			case 4:
				dialogBuilder.showPromptDialog(R.string.prompt,
						R.string.sdcard_no_exist);
				break;
			case 5:
				dialogBuilder.showPromptDialog(R.string.prompt,
						R.string.sdcard_full);
				break;
			case 7:
				// The progress dialog exists here because downloadapk creates it before the task
				// that posts codes 7 and 8 starts.
				UpdateManager.this.progressDialog.dismiss();
				dialogBuilder.showPromptDialog(R.string.prompt,
						R.string.update_connect_error);
				break;
			case 8:
				UpdateManager.this.progressDialog.dismiss();
				dialogBuilder.showPromptDialog(R.string.prompt,
						R.string.download_cancel_error);
				break;
			default:
				break;
			}
		}
	}

	private void predownloadapk() {
		retry = 1;
		this.downloadapk();
	}

	private void downloadapk() {
		// Created before the task starts because doInBackground calls setMax on it; the cancel
		// button interrupts the task's thread.
		progressDialog = dialogBuilder.showProgressDialog("卡车联盟",
				"正在下载中，请稍后;", new MyStyleDialog.CancelListenerInterface() {

					@Override
					public void doCancel(View v) {
						if (null != task)
							task.cancel(true);
					}
				});
		task = new DownloadFilesTask();
		task.execute(apkDownUrl);
	}

	private static int retry;

	// 下载最新的apk
	class DownloadFilesTask extends AsyncTask<String, Integer, Long> {

		private URL url;
		/**
		 * First the offset where writing starts, then the total bytes in the file, which
		 * onPostExecute compares with fileTotalSize.
		 */
		private long beginPosition;

		@Override
		protected Long doInBackground(String... params) {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); // 判断sd卡是否存在,
			File sd = Environment.getExternalStorageDirectory();// 获取跟目录对象
			// Without mounted storage the task posts 4, with under 30 MB it posts 5, and in both
			// cases it returns 0 before any network use.
			if (sdCardExist && sd != null) {
				long usableSize = getUsableStorage();
				/* 如果SD卡空间不足30M则提示 */
				if (usableSize < 30) {
					Message msg = Message.obtain(mHandler);
					msg.what = 5;
					mHandler.sendMessage(msg);
					return (long) 0;
				}
			} else {
				Message msg = Message.obtain(mHandler);
				msg.what = 4;
				mHandler.sendMessage(msg);
				return (long) 0;
			}

			InputStream inputStream = null;
			RandomAccessFile output = null;
			HttpURLConnection httpURLConnection = null;
			try {
				path = sd.getPath();
				fileName = params[0].substring(params[0].lastIndexOf("/"));
				File outFile = new File(path + fileName);
				// Mode "rw" keeps an existing partial file, so its length is the number of bytes
				// already downloaded.
				output = new RandomAccessFile(outFile, "rw");
				long nPos = outFile.length();// 获取文件长度
				Log.e("update", "outFile length=" + nPos);
				fileTotalSize = getContentLength(params[0]);
				Log.e("update", "getContentLength=" + fileTotalSize);
				progressDialog.setMax((int) fileTotalSize);
				// Missing Content-Length gives -1 and HTTP status 400 or higher gives -2; both,
				// and a zero size, report a connection error.
				if (fileTotalSize == 0 || fileTotalSize == -1
						|| fileTotalSize == -2) {
					Message msg = Message.obtain(mHandler);
					msg.what = 7;
					mHandler.sendMessage(msg);
					return 0l;
				}
				// An equal length counts as a finished earlier download, so no request is made and
				// installation starts at once.
				if (fileTotalSize == nPos) {
					publishProgress(100);
					Message msg = Message.obtain(mHandler);
					msg.what = 3;
					mHandler.sendMessage(msg);
					return nPos;
				} else {
					// A longer file is left from an older version and cannot be resumed: it is
					// emptied and the download starts again from byte 0.
					if (nPos > fileTotalSize) {
						output.setLength(0);
						nPos = 0;
					}
					beginPosition = nPos;
				}

				url = new URL(params[0]);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setAllowUserInteraction(true);
				httpURLConnection.setRequestMethod("GET");
				httpURLConnection.setReadTimeout(20 * 1000);
				// 断点续传
				httpURLConnection.setRequestProperty("User-Agent", "NetFox");
				// Requests only the remaining bytes: with 1,000,000 of 3,000,000 bytes on disk the
				// header is "bytes=1000000-" and writing resumes at offset 1,000,000.
				String sProperty = "bytes=" + beginPosition + "-";
				httpURLConnection.setRequestProperty("Range", sProperty);
				inputStream = httpURLConnection.getInputStream();
				// A server that ignores the Range header answers 200 with the whole file, which is
				// then written from byte 0.
				if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					beginPosition = 0;
				}

				output.seek(beginPosition);
				byte[] buffer = new byte[1024 * 5];
				int readsize = 0;
				// Reads up to 5120 bytes per pass; progress is absolute bytes in the file, the
				// same scale as setMax.
				while ((readsize = inputStream.read(buffer)) != -1) {
					output.write(buffer, 0, readsize);
					beginPosition += readsize; // 累计该线程下载的总大小
					Log.d("update", "current downloaded="
							+ beginPosition);
					publishProgress((int) beginPosition);
				}
				return beginPosition;

			} catch (InterruptedIOException e) {
				e.printStackTrace();
				Log.e("update",
						"用户终止了下载" + e);
				Message msg = Message.obtain(mHandler);
				msg.what = 8;
				mHandler.sendMessage(msg);
			} catch (IOException e) {
				Log.e("update",
						"连接超时" + e);
				Message msg = Message.obtain(mHandler);
				msg.what = 7;
				mHandler.sendMessage(msg);
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (output != null) {
						output.close();
					}
					if (httpURLConnection != null) {
						httpURLConnection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reached only after an exception; the partial file is kept, so the next attempt
			// resumes from its length.
			return beginPosition;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Long result) {
			// A new task starts with beginPosition 0, so the already-complete branch, which leaves
			// it at 0, does not post a second 3 here; a cancelled AsyncTask does not call
			// onPostExecute.
			if (beginPosition == fileTotalSize && fileTotalSize != 0) {
				Message msg = Message.obtain(mHandler);
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 运行新的apk
	 */
	private void ReplaceLaunchApk(String apkpath) {
		File file = new File(apkpath);
		if (file.exists()) {
			Log.d("update",
					file.getName());
			// A mismatching file is deleted so the next download starts from byte 0.
			if (!isSignedAsInstalledApp(apkpath)) {
				Log.e("update", "Package signature mismatch:" + apkpath);
				file.delete();
				dialogBuilder.showPromptDialog(R.string.prompt,
						R.string.update_connect_error);
				return;
			}
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
			// The activity finishes after handing the APK to the installer.
			context.finish();
		} else {
			Log.e("update", "File not exsit:"
					+ apkpath);
		}
	}

	/**
	 * 检查下载的apk与当前应用的包名和签名是否一致
	 */
	private boolean isSignedAsInstalledApp(String apkpath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkpath,
				PackageManager.GET_SIGNATURES);
		// Rejects an archive that cannot be parsed, carries no signatures, or declares a package
		// name other than this app's.
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// Compares signatures as sets, so order is ignored but both sides must hold exactly
			// the same signatures.
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 获取http下文件长度，即服务器文件长度
	 */
	private int getContentLength(String strPath) {
		HttpURLConnection con = null;
		int nLen = -1;
		Log.d("update",
				"文件连接:" + strPath);
		try {
			URL url = new URL(strPath);
			// A separate request made only to read the size before the ranged download.
			con = (HttpURLConnection) url.openConnection();
			con.setRequestProperty("User-Agent", "NetFox");
			con.setReadTimeout(20 * 1000);
			int errorCode = con.getResponseCode();
			if (errorCode >= 400) {
				return -2;// 异常返回
			}

			// 根据响应获取文件大小
			String sHeader;
			// Starts at index 1 because index 0 is the status line, which has no key; the loop
			// ends at the first null key, leaving -1 when no Content-Length is found.
			for (int i = 1;; i++) {
				sHeader = con.getHeaderFieldKey(i);
				if (sHeader != null) {
					if (sHeader.equalsIgnoreCase("Content-Length")) { // 头名不分大小写（RFC 7230），有的服务器发 Content-length
						// A value that is not an int, including one over about 2 GB, throws and is
						// caught below, so the result stays -1.
						nLen = Integer.parseInt(con.getHeaderField(sHeader));
						break;
					}
				} else {
					break;
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		Log.d("update",
				"文件大小:" + nLen);
		return nLen;
	}
}

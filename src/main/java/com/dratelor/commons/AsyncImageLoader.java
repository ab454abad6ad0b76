/*
 * Loads alarm pictures for push messages, trying an in-memory cache of soft references keyed by
 * the picture URL, then a file under the alarm image directory. If neither has the picture and
 * alarmSolution is 1, it starts a background thread to download it. That thread checks the
 * remaining traffic and gets cloud storage info, from shared preferences or from DeviceUtil. It
 * then signs a cloud URI through Jni, downloads and saves the image, and posts the result to a
 * Handler. The Handler passes it to the caller's ImageCallback.
 */
package com.dratelor.commons;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dratelor.Consts;
import com.dratelor.Jni;
import com.dratelor.bean.PushInfo;
import com.dratelor.utils.ConfigUtil;
import com.dratelor.utils.DeviceUtil;
import com.dratelor.utils.MobileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className AsyncImageLoader
 * @desription 异步加载图片
 */
public class AsyncImageLoader {

	/**
	 * Runs the cloud download for one PushInfo and reports through the handler: message.obj holds
	 * the Drawable on success and is null on each failure branch.
	 */
	class AysncThread extends Thread {
		public PushInfo info;
		private Handler handler;
		/**
		 * Directory ending in a separator, as built by loadBitmap, and the bare file name; both
		 * are passed to loadBitmapFromUrl.
		 */
		private String localImgPath = "";
		private String localImgName = "";
		private String cloudSignImgUri;
		private String cloudSignVideodUri;
		private long downLoadSize = 0;

		public AysncThread(PushInfo info, Handler handler, String path,
				String name) {
			super();
			this.info = info;
			this.handler = handler;
			this.localImgPath = path;
			this.localImgName = name;
		}

		@Override
		public void run() {
			super.run();
			// 判断剩余流量

			try {
				// Positive means traffic is left, 0 means exhausted, and -1 means the query
				// failed.
				int ret = checkoutLeftFlow();
				if (ret > 0) {

					// For example, ystNum X and coonNum 2 give the key "CLOUD_X_2"; coonNum must
					// be an integer type for %d.
					String strSpKey = String.format("CLOUD_%s_%d", info.ystNum,info.coonNum);
					String storageJson = MySharedPreference.getString(strSpKey);
					JSONObject storageObject;
					// 缓存有数据时检查是否完整，不完整则重新请求
					if (!storageJson.equals("") && storageJson != null) {

						// An entry that does not parse counts as empty and is fetched again.
						JSONObject tstObject=new JSONObject();
						try {
							tstObject = new JSONObject(storageJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MyLog.v("tags", "tstObject="+tstObject);
						// A cached entry is used as it is only when both host and storage space
						// are present; otherwise the info is requested again.
						String cloudHost = tstObject.optString("cshost");
						String cloudStorageNumber = tstObject.optString("csspace");
						if (cloudStorageNumber.equals("")||cloudHost.equals("")) 
						{
							storageJson = DeviceUtil.getDevCloudStorageInfo(
									info.ystNum,info.coonNum );
							storageObject = null;

							try {
								storageObject = new JSONObject(storageJson);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (storageObject != null&& storageObject.optInt("rt", -1) == 0) {}
							else {
								// A failed parse or nonzero rt is replaced by {"rt":0}. That
								// passes the rt check below but has no csspace, so it ends in the
								// "no storage space" branch and posts null.
								storageJson="{\"rt\":0}";
							}	
							} //end of if need reLoad
					}
					else //local do not has Host String
					{
						storageJson = DeviceUtil.getDevCloudStorageInfo( info.ystNum,info.coonNum );
						JSONObject storageObject1 = null;
						try {
							storageObject1 = new JSONObject(storageJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (storageObject1 != null
								&& storageObject1.optInt("rt", -1) == 0) {
						} else {
							storageJson = "{\"rt\":0}";
						}
					}

					// 解析cloudInfo
					storageObject = new JSONObject(storageJson);
					// rt 6 and every other nonzero code both post a null result.
					int ret2 = storageObject.optInt("rt", -1);
					if (ret2 != 0) {
						if (ret2 == 6) {
							Message message = handler.obtainMessage();
							message.obj = null;
							handler.sendMessage(message);
						} else // 其它错误
						{
							Message message = handler.obtainMessage();
							message.obj = null;
							handler.sendMessage(message);
						}
					} else {
						String cloudBucket = storageObject.optString("csspace");
						if (cloudBucket.equals("")) {
							// 无存储空间
							Message message = handler.obtainMessage();
							message.obj = null;
							handler.sendMessage(message);
						} else {
							// The part of the picture URL after the "net/" or "com/" marker
							// becomes the cloud resource. For example, "hnet/p/q.jpg" with bucket
							// "bk" gives "/bk/p/q.jpg". With no marker the array stays empty, and
							// with a repeated marker it has more than two parts; both post null.
							String[] temp1 = {};
							if (info.pic.contains("net/")) {
								temp1 = info.pic.split("net/");
							} else if (info.pic.contains("com/")) {
								temp1 = info.pic.split("com/");
							}

							if (temp1.length == 2) {
								String cloudResource = String.format("/%s/%s",
										cloudBucket, temp1[1]);
								// 下载 图片
								Log.e("Alarm", "下载图片:1:" + cloudResource + ".2:"
										+ storageJson);
								// The signed URI built from the resource and the storage JSON is
								// the address the picture is downloaded from.
								cloudSignImgUri = Jni.GenSignedCloudUri(
										cloudResource, storageJson);
								Log.e("Alarm", "cloudSignImgUri :"
										+ cloudSignImgUri);
								Drawable drawable = loadBitmapFromUrl(
										localImgPath, cloudSignImgUri,
										localImgName);
								if (drawable != null) {
									Message message = handler.obtainMessage();
									message.obj = drawable;
									handler.sendMessage(message);
									// The key is info.pic, the same key loadBitmap looks up
									// through getBitmap, so later calls are served from memory.
									if (!imageCache.containsKey(info.pic)
											|| imageCache.get(info.pic) == null) {

										SoftReference<Drawable> softReference = new SoftReference<Drawable>(
												drawable);
										imageCache.put(info.pic,
												softReference);
									}

								} else { // 下载失败
									Message message = handler.obtainMessage();
									message.obj = null;
									handler.sendMessage(message);
								}

							} else {
								Message message = handler.obtainMessage();
								message.obj = null;
								handler.sendMessage(message);
							}

						}
					}

				} else if (ret == 0) {
					// 流量耗完

					Message message = handler.obtainMessage();
					message.obj = null;
					handler.sendMessage(message);
				} else
				{
					// 其他错误

					Message message = handler.obtainMessage();
					message.obj = null;
					handler.sendMessage(message);
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, including a parse failure of the storage JSON, posts an empty
				// message, so the callback receives null.
				handler.sendMessage(handler.obtainMessage());
			}
		}
	}

	/**
	 * Created on the first getInstance call.
	 */
	private static AsyncImageLoader instance;
	/**
	 * Overwritten with info.pic on each loadBitmap call.
	 */
	public String imageUrl = "";
	/**
	 * Static, so it is shared by every instance and download thread; once the garbage collector
	 * clears a soft reference, getBitmap returns null for that key.
	 */
	private static ConcurrentHashMap<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	/*
	 * 其中SoftReference是为了内存优化采取的措施， 避免了一直从网络获取图片
	 */
	public static AsyncImageLoader getInstance() {

		if (instance == null) {
			instance = new AsyncImageLoader();
		}
		return instance;
	}

	/**
	 * Invoked on the handler's thread with the Drawable, or null, and the PushInfo's picture URL.
	 */
	public interface ImageCallback {
		// 注意 此方法是用来设置目标对象的图像资源
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns a Drawable at once when it is cached or on disk. Otherwise it returns null, and for
	 * alarmSolution 1 the result arrives later through the callback.
	 */
	public Drawable loadBitmap(final PushInfo info, final ImageCallback imageCallback) {
		imageUrl = info.pic;

		String localImgName = "";
		String localImgPath = "";
		String fullLocalImageUrl = "";
		if (!imageUrl.equals("")) {

			String[] temp = imageUrl.split("/");
			// The last URL segment names the file, and ".jpg" is appended unless the name already
			// contains it: "abc" becomes "abc.jpg". alarmTime must have at least 10 characters for
			// substring.
			localImgName = temp[temp.length - 1];

			localImgPath = Consts.ALARM_IMG_PATH
					+ info.ystNum
					+ "_"
					+ info.alarmTime.substring(0, 10)
					+ File.separator;

			if (localImgName.contains(".jpg")) {
				fullLocalImageUrl = localImgPath + localImgName;
			} else {
				fullLocalImageUrl = localImgPath + localImgName + ".jpg";
			}
			MyLog.v("tag","imgSaveFilePath:"+localImgPath);
			// Names or ystNum values containing ".." could resolve outside the alarm directory;
			// such requests return null without calling the callback.
			if (!isInsideAlarmImgDir(fullLocalImageUrl)) {
				return null;
			}

		}
		// The no-argument Handler binds to the calling thread's Looper, so loadBitmap must run on
		// a thread that has one, and the callback runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, info.pic);

			}
		};
		Drawable bitmap;
		Log.e("New Alarm","localImgPath:"+localImgPath);
		// For alarmSolution 0, only messageTag 4604 consults cache and disk, and no download is
		// started; every other case returns null without a callback.
		if (info.alarmSolution == 0)
		{
			if(info.messageTag == 4604){
			bitmap = getBitmap(imageUrl);
			if (bitmap != null) {
				Log.e("tag", "image from imageCache");
				return bitmap;
			} else {
				if (ConfigUtil.fileIsExists(fullLocalImageUrl)) {
					Bitmap bmp = ConfigUtil
							.getLoacalBitmap(fullLocalImageUrl);
					Log.e("tag", "image from localImage");
					return new BitmapDrawable(bmp);
				}
			}
			}
		} else if (info.alarmSolution == 1)
		{

			// Read only for logging here.
			long downLoadSize = MySharedPreference.getLong("CLOUD_VOD_SIZE",
					0L);
			Log.e("Down", "downLoadSize init :" + downLoadSize);
			bitmap = getBitmap(imageUrl);
			if (bitmap != null) {
				Log.e("tag", "image from imageCache");
				return bitmap;
			} else {
				
				if (ConfigUtil.fileIsExists(fullLocalImageUrl)) {
					Bitmap bmp = ConfigUtil
							.getLoacalBitmap(fullLocalImageUrl);
					Log.e("tag", "image from localImage");
					return new BitmapDrawable(bmp);
				}
				//本地也没时开启线程下载
				else {

					// The download result reaches imageCallback through the handler, and null is
					// returned below.
					new AysncThread(info, handler, localImgPath, localImgName)
							.start();

				}

			}
		} // end of if else for sol 1
		return null;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops a sibling such as "alarm2" matching base "alarm". An IOException
	 * counts as outside.
	 */
	private static boolean isInsideAlarmImgDir(String path) {
		try {
			String base = new File(Consts.ALARM_IMG_PATH).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Remaining traffic is csf plus (free - fuse), each value clamped at 0. For example, csf 100,
	 * free 80, fuse 30 gives 150, and csf 100, free 50, fuse 80 gives 100. A missing rt reads as 0
	 * and counts as success, while a JSON parse error returns 0.
	 */
	private int checkoutLeftFlow() {
		int ret = 0;
		String resJson = DeviceUtil.getUserSurFlow();
		Log.e("cloud", "check flow res:" + resJson);
		try {
			JSONObject resObj = new JSONObject(resJson);
			int res = resObj.optInt("rt");
			if (res != 0) {
				ret = -1;
			} else {

				int fee_type = resObj.optInt("ftype", 0);
				int csf = 0;
				int free = 0;
				int fuse = 0;
				// Only fee types 0 and 1 read csf; any other type keeps csf at 0.
				if (fee_type == 0) {
					csf = resObj.optInt("csf", 0);

				} else if (fee_type == 1) {
					csf =resObj.optInt("csf", 0);
				}

				if (csf < 0) {
					csf = 0;
				}
				free = resObj.optInt("free", 0);

				if (free < 0) {
					free = 0;
				}
				fuse = resObj.optInt("fuse", 0);
				if (fuse < 0) {
					fuse = 0;
				}

				if (fuse <= free) {
					free = free - fuse;
				} else {
					free = 0;
				}

				// 剩余流量=（free - fuse）+ csf
				ret = csf + free;

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * 从网络上获取图片，并保存在本地的缓存目录里面
	 */
	public Drawable loadBitmapFromUrl(String filePathInSdcard,
			String remoteImageUrl, String fileName) {

		Drawable drawable = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		FileOutputStream outputStream = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Switched to false before decoding, so the full bitmap is decoded in RGB_565.
		opts.inJustDecodeBounds = true;
		opts.inSampleSize = 1;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		MyLog.e("无图",remoteImageUrl);
		File tempFile;
		try {
			// 创建本地文件,以网络文件名命名
			File dir = new File(filePathInSdcard);
			MobileUtil.createDirectory(dir);
			if (fileName.contains(".jpg")) {
				tempFile = new File(filePathInSdcard + fileName);
			} else {
				// The file is named the same way as fullLocalImageUrl in loadBitmap, so a later
				// call finds it on disk.
				tempFile = new File(filePathInSdcard + fileName + ".jpg");
			}
			// The file is created before the request is made; it is deleted again below when no
			// picture is downloaded.
			tempFile.createNewFile();
			outputStream = new FileOutputStream(tempFile);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		try {

			// This setting is static and applies to every HttpURLConnection in the process; a
			// redirect response is not 200, so no drawable results and the file is deleted.
			HttpURLConnection.setFollowRedirects(false);
			URL url = new URL(remoteImageUrl);

			// 进行网络文件的连接和下载
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			// Only a connect timeout is set; reads use the connection's default.
			conn.setConnectTimeout(15000);
			conn.connect();
			if (conn.getResponseCode() == 200) {
				is = new BufferedInputStream(conn.getInputStream());
				opts.inJustDecodeBounds = false;
				// 先读出全部数据，解码和保存共用同一份数据
				byte[] temp = readStream(is);
				Bitmap bitmap = BitmapFactory.decodeByteArray(temp, 0, temp.length, opts);
				drawable = new BitmapDrawable(bitmap);
				// 将网络文件的数据流保存到本地文件中
				outputStream.write(temp);
				outputStream.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();
			drawable = null;
		} finally {
			// 关闭资源
			try {

				if (is != null) {
					is.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Exception e) {
			}
			// Removes the empty or partial file created above whenever no drawable was produced,
			// including on non-200 responses.
			if (drawable == null) {
				tempFile.delete();
			}

		}
		return drawable;
	}

	/**
	 * Reads in 1024-byte chunks until end of stream and leaves closing the stream to the caller.
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outSteam.write(buffer, 0, len);
		}
		return outSteam.toByteArray();
	}

	/**
	 * 根据图片地址从内存缓存中获取图片
	 */
	public Drawable getBitmap(String imageUrl) {
		Drawable drawable = null;
		// Returns null when the key is absent or its soft reference has been cleared.
		if (imageCache.containsKey(imageUrl)) {
			drawable = imageCache.get(imageUrl).get();
		}
		return drawable;
	}
}

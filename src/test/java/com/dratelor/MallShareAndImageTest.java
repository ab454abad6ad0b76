/*
 * Checks three app features under Robolectric: the mall tab's two child pages, when ShareUtil sets
 * up its share controller, and how AsyncImageLoader fetches alarm pictures. The image test runs a
 * local HTTP server and points device A1's cloud storage host at it through JVACCOUNT's in-memory
 * device map. It then drives the loader with PushInfo records while changing the user's flow
 * record. A request counter and the last requested path show whether and where each download went,
 * and TestSupport.waitUntil idles the main looper until the expected number of callbacks has
 * arrived.
 */
package com.dratelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.test.JVACCOUNT;
import android.view.View;

import com.dratelor.activities.JVTabActivity;
import com.dratelor.bean.PushInfo;
import com.dratelor.commons.AsyncImageLoader;
import com.dratelor.utils.ShareUtil;
import com.jovetech.fragment.PromotionFragment;
import com.jovetech.fragment.ShopFragment;
import com.newsmy.temp.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MallShareAndImageTest {

	@Test
	public void mallShowsPromotionAndAddsTheShopOnce() {
		JVTabActivity activity = Robolectric.setupActivity(JVTabActivity.class);
		View promotion = activity.findViewById(R.id.promotionfragment);
		View shop = activity.findViewById(R.id.shopfragment);
		// Clicking the mall button twice must not add the shop page a second time, so afterwards
		// the child fragment list must hold exactly two pages.
		activity.findViewById(R.id.cellphone).performClick();
		activity.findViewById(R.id.cellphone).performClick();
		// Fragment transactions run on the main looper, so it is idled before the child fragments
		// are read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Fragment> pages = activity.getSupportFragmentManager().getFragments().get(0)
				.getChildFragmentManager().getFragments();
		assertEquals(2, pages.size());
		assertTrue(pages.get(0) instanceof PromotionFragment);
		assertTrue(pages.get(1) instanceof ShopFragment);
		assertEquals(View.VISIBLE, shop.getVisibility());
		assertEquals(View.GONE, promotion.getVisibility());
		// After the mall clicks, the shop page is visible and the promotion page hidden; clicking
		// the promotion button swaps the two.
		activity.findViewById(R.id.promotion).performClick();
		assertEquals(View.VISIBLE, promotion.getVisibility());
		assertEquals(View.GONE, shop.getVisibility());
	}

	@Test
	public void shareIsSetUpOnlyForAllowshareUrls() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		// mController is private, so reflection reads it. A non-null value means initShare set up
		// sharing, which is expected only when the url carries allowshare=1.
		Field controller = ShareUtil.class.getDeclaredField("mController");
		controller.setAccessible(true);
		ShareUtil share = new ShareUtil(activity, "https://x.example/p?allowshare=1");
		share.initShare();
		assertNotNull(controller.get(share));
		ShareUtil plain = new ShareUtil(activity, "https://x.example/p");
		plain.initShare();
		assertNull(controller.get(plain));
	}

	@Test
	public void alarmPictureIsDownloadedFromTheSignedCloudUrlWhenFlowIsLeft() throws Exception {
		TestSupport.cacheDevices("A1");
		// Two PNG resources of different widths (48 and 16 pixels, as asserted below) let each
		// download be told apart by its decoded bitmap.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/qr_icon.png").toPath());
		byte[] small = Files.readAllBytes(new File("src/main/res/drawable/cloudstore_item_enable_selector.png").toPath());
		AtomicReference<String> asked = new AtomicReference<String>();
		AtomicInteger requests = new AtomicInteger();
		// Port 0 lets the system pick a free port. The handler records every request's path,
		// answers 404 for e5.jpg, serves small for d4.jpg and serves png for anything else.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			asked.set(exchange.getRequestURI().getPath());
			byte[] body = asked.get().endsWith("d4.jpg") ? small : png;
			if (asked.get().endsWith("e5.jpg")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			JVACCOUNT.devices.get("A1").put("cshost", "127.0.0.1:" + server.getAddress().getPort())
					.put("csspace", "bucket");
			// With csf at 0 the loader treats the flow as used up. free and fuse are the same in
			// this record and the later one, so only csf decides the outcome of the two runs.
			JVACCOUNT.flow = new JSONObject("{\"csf\":0,\"free\":50,\"fuse\":70}");
			PushInfo info = new PushInfo();
			info.pic = "http://alarm.example.net/2026/pic1.jpg";
			info.ystNum = "A1";
			info.coonNum = 1;
			info.alarmTime = "2026-12-16 10:00:00";
			info.alarmSolution = 1;
			AtomicReference<Drawable> loaded = new AtomicReference<Drawable>();
			AtomicInteger callbacks = new AtomicInteger();
			AsyncImageLoader.ImageCallback callback = (drawable, url) -> {
				callbacks.incrementAndGet();
				loaded.set(drawable);
			};

			// no flow left: nothing is fetched, the callback gets null
			assertNull(AsyncImageLoader.getInstance().loadBitmap(info, callback));
			TestSupport.waitUntil(() -> callbacks.get() == 1);
			assertNull(loaded.get());
			assertEquals(0, requests.get());

			JVACCOUNT.flow = new JSONObject("{\"csf\":100,\"free\":50,\"fuse\":70}");
			assertNull(AsyncImageLoader.getInstance().loadBitmap(info, callback));
			TestSupport.waitUntil(() -> callbacks.get() == 2);
			assertNotNull(loaded.get());
			// The requested path is the csspace bucket followed by the path of the picture url, so
			// ".../pic1.jpg" on the alarm host becomes "/bucket/.../pic1.jpg" on the cshost
			// server.
			assertEquals("/bucket/2026/pic1.jpg", asked.get());
			// A third call for the same picture returns a drawable at once and starts no download:
			// one request here plus two further downloads gives the count of 3 asserted below.
			assertNotNull(AsyncImageLoader.getInstance().loadBitmap(info, callback));

			// two downloads in a row: each callback gets its own url and picture, each file its own bytes
			Map<String, Drawable> byUrl = new HashMap<String, Drawable>();
			for (String name : new String[] {"c3", "d4"}) {
				PushInfo next = new PushInfo();
				next.pic = "http://alarm.example.net/2026/" + name + ".jpg";
				next.ystNum = "A1";
				next.alarmTime = info.alarmTime;
				next.alarmSolution = 1;
				AsyncImageLoader.getInstance().loadBitmap(next, (drawable, url) -> byUrl.put(url, drawable));
			}
			TestSupport.waitUntil(() -> byUrl.size() == 2);
			assertEquals(48, ((BitmapDrawable) byUrl.get("http://alarm.example.net/2026/c3.jpg")).getBitmap().getWidth());
			assertEquals(16, ((BitmapDrawable) byUrl.get("http://alarm.example.net/2026/d4.jpg")).getBitmap().getWidth());
			// Downloaded files go into a folder named from the device number and the date part of
			// alarmTime, and keep the picture's file name.
			String folder = Consts.ALARM_IMG_PATH + "A1_2026-12-16" + File.separator;
			assertArrayEquals(png, Files.readAllBytes(new File(folder + "c3.jpg").toPath()));
			assertArrayEquals(small, Files.readAllBytes(new File(folder + "d4.jpg").toPath()));
			assertEquals(3, requests.get());

			// a refused download leaves no file behind that a later call would take for the picture
			info.pic = "http://alarm.example.net/2026/e5.jpg";
			assertNull(AsyncImageLoader.getInstance().loadBitmap(info, callback));
			TestSupport.waitUntil(() -> callbacks.get() == 3);
			assertNull(loaded.get());
			assertFalse(new File(folder + "e5.jpg").exists());
			// The 404 still counts as a request, making 4 in all, but the callback gets null and
			// no e5.jpg file is left behind.
			assertEquals(4, requests.get());

			// A device number that climbs out of the picture folder makes loadBitmap return null
			// without any request. The sleep gives a background download time to show up in the
			// count had one started.
			info.ystNum = "../../outside";
			assertNull(AsyncImageLoader.getInstance().loadBitmap(info, callback));
			Thread.sleep(100);
			assertEquals(4, requests.get());
		} finally {
			server.stop(0);
		}
	}
}

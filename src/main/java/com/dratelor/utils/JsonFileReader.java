/*
 * Reads a JSON file from the app's assets into a string, then turns one named array in that text
 * into MoreFragmentBean rows for a list screen. getJson supplies the text that getDataListByJson
 * parses, and neither method keeps state.
 */
package com.dratelor.utils;

import android.content.Context;

import com.dratelor.bean.MoreFragmentBean;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取 assets 里的列表配置
 */
public class JsonFileReader {

	public static String getJson(Context context, String fileName) {
		// The buffer is created outside the try, so a failed open or read still returns whatever
		// was read so far. That is an empty string if the asset could not be opened.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getAssets().open(fileName);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// toString decodes the collected bytes with the platform's default charset.
		return out.toString();
	}

	/**
	 * tag 下的数组生成列表，item_img 为 drawable 名
	 */
	public static List<MoreFragmentBean> getDataListByJson(Context context,
			String json, String tag) {
		List<MoreFragmentBean> list = new ArrayList<MoreFragmentBean>();
		try {
			// A missing tag or a non-array value throws here, and the method returns an empty
			// list.
			JSONArray array = new JSONObject(json).getJSONArray(tag);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				MoreFragmentBean bean = new MoreFragmentBean();
				// itemFlag is the only required key. If an element lacks it, the exception ends
				// the loop and the list keeps only the rows built before that element.
				bean.setItemFlag(obj.getString("itemFlag"));
				// getIdentifier returns 0 when no drawable has that name, which includes an absent
				// item_img.
				bean.setItem_img(context.getResources().getIdentifier(
						obj.optString("item_img"), "drawable",
						context.getPackageName()));
				bean.setName(obj.optString("name"));
				// Each flag defaults to false when its key is missing.
				bean.setShowWhiteBlock(obj.optBoolean("showWhiteBlock"));
				bean.setLast(obj.optBoolean("last"));
				bean.setDismiss(obj.optBoolean("dismiss"));
				bean.setLocalDismiss(obj.optBoolean("localDismiss"));
				bean.setShowRightCircleBtn(obj.optBoolean("showRightCircleBtn"));
				bean.setShowVersion(obj.optBoolean("showVersion"));
				bean.setNeedNetwork(obj.optBoolean("needNetwork"));
				bean.setDisable(obj.optBoolean("disable"));
				list.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}

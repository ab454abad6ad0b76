/*
 * Checks how ConfigUtil.genMsgMap turns semicolon-separated key=value text into a map.
 */
package com.dratelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dratelor.utils.ConfigUtil;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigUtilTest {

	@Test
	public void genMsgMapSplitsKeyValueText() {
		// Each part splits at its first '=', so Version keeps "V2-b=c" whole. Empty parts, parts
		// without '=' and a part with an empty key are dropped, which leaves four entries.
		HashMap<String, String> map = ConfigUtil.genMsgMap("MobileQuality=1;bAlarmEnable=;Version=V2-b=c;;junk;=x;alarmTime0=08:00:00-18:00:00");
		assertEquals("1", map.get("MobileQuality"));
		assertEquals("", map.get("bAlarmEnable"));
		assertEquals("V2-b=c", map.get("Version"));
		assertEquals("08:00:00-18:00:00", map.get("alarmTime0"));
		assertFalse(map.containsKey("junk"));
		assertEquals(4, map.size());
	}
}

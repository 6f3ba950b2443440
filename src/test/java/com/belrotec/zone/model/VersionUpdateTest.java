/*
 * Checks VersionUpdate.parseData: a JSON object with all eight string fields parses into a value
 * whose toString lists them in a fixed order, and a missing field gives null.
 */
package com.belrotec.zone.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

public class VersionUpdateTest {

	@Test
	public void parseDataReadsTheEightFieldsOrGivesNull() throws Exception {
		JSONObject json = new JSONObject().put("ID", "7").put("VersionType", "android").put("VersionCode", "1.0.1")
				.put("VersionUrl", "http://example.org/zone.apk").put("UpDateType", "force")
				.put("UpDateTime", "2026-12-01").put("UpDateMsg", "fixes").put("ExtenSion", "apk");
		assertEquals("VersionUpdate [ID=7, VersionType=android, VersionCode=1.0.1, VersionUrl=http://example.org/zone.apk,"
				+ " UpDateType=force, UpDateTime=2026-12-01, UpDateMsg=fixes, ExtenSion=apk]",
				VersionUpdate.parseData(json).toString());
		// Dropping only UpDateMsg is enough to make parseData return null.
		json.remove("UpDateMsg");
		assertNull(VersionUpdate.parseData(json));
	}
}

/*
 * Checks RojoLog's output through ShadowLog: level filtering of single lines and arrays, and the
 * recursive listing ShowDirectory logs.
 */
package com.raldalin.sdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RojoLogTest {

	/**
	 * Messages logged under one tag, in logging order.
	 */
	private static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void levelFilterArraysAndDirectories() throws Exception {
		// With "1" as the third argument, levels 0 and 1 are logged and level 2 is dropped, for
		// lines and arrays alike.
		RojoLog log = new RojoLog("RojoTest", "true", "1");
		log.WriteLog("shown", 1);
		log.WriteLog("hidden", 2);
		log.ShowArray(new ArrayList<String>(Arrays.asList("a", "b")), 0);
		log.ShowArray(new ArrayList<String>(Arrays.asList("c")), 2);
		assertEquals(Arrays.asList("shown", "+=============================", "PrintArr a",
				"PrintArr b", "-============================="), logged("RojoTest"));

		File dir = Files.createTempDirectory("rojo").toFile();
		new File(dir, "sub").mkdir();
		new File(dir, "sub/f.txt").createNewFile();
		RojoLog dirLog = new RojoLog("RojoDir");
		dirLog.ShowDirectory(dir, 0);
		// Each folder logs its own path line before its entries, and a subfolder's entry line
		// comes just before the recursive listing of it.
		assertEquals(Arrays.asList("ShowDirectory, FolderPath=" + dir, "Directory sub",
				"ShowDirectory, FolderPath=" + new File(dir, "sub"), "File f.txt"),
				logged("RojoDir"));
	}
}

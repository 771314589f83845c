/*
 * Robolectric tests for DownloadOBBTask.DownloadOBB, each waiting until its progress dialog closes
 * before checking the outcome. A full download must leave a byte-for-byte copy, no toast and a log
 * line with the target path. A truncated body or a refused connection must instead toast the
 * failure text and leave no file. The full and refused cases then hand DummyActivity to
 * TestSupport.next as the expected following activity.
 */
package com.obvovia.sevenpoint.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.seltalix.sdk.TestSupport;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadOBBTaskTest {

	@Test
	public void downloadSavesFileThenStartsDummy() throws Exception {
		// The file the test server serves under img/ad.png, fetched again below for the expected
		// bytes.
		String url = TestSupport.startServer().baseUrl() + "img/ad.png";
		Activity unity = TestSupport.unity();
		// The test does not create the obb subfolder itself.
		File obb = new File(unity.getCacheDir(), "obb/main.1.obb");
		DownloadOBBTask.DownloadOBB(url, obb.getPath());
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ProgressDialog && d.isShowing());
		TestSupport.idleUntil(() -> !d.isShowing());
		byte[] expected = new URL(url).openStream().readAllBytes();
		assertArrayEquals(expected, Files.readAllBytes(obb.toPath()));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("OBBTask").stream().anyMatch(l -> l.msg.equals("Path is " + obb.getPath())));
		TestSupport.next(unity, DummyActivity.class);
	}

	@Test
	public void downloadCutShortFailsAndLeavesNoFile() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort.
		ServerSocket server = new ServerSocket(0);
		new Thread(() -> {
			try (Socket s = server.accept(); OutputStream out = s.getOutputStream()) {
				// Reads the request once before answering, then promises 5000 bytes but sends 2048
				// and closes, so the body ends early.
				s.getInputStream().read(new byte[4096]);
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\nConnection: close\r\n\r\n".getBytes());
				out.write(new byte[2048]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}).start();
		Activity unity = TestSupport.unity();
		File dir = new File(unity.getCacheDir(), "cut");
		DownloadOBBTask.DownloadOBB("http://127.0.0.1:" + server.getLocalPort() + "/main.obb", new File(dir, "main.obb").getPath());
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !d.isShowing());
		server.close();
		assertEquals("Bản cập nhật tải thất bại", ShadowToast.getTextOfLatestToast());
		// dir.list() is non-null only if the directory exists, so this also requires the cut
		// folder to be present yet empty.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void failedDownloadToastsThenStartsDummy() throws Exception {
		Activity unity = TestSupport.unity();
		File obb = new File(unity.getCacheDir(), "fail.obb");
		// Port 1 on loopback normally has no listener, so the connection is refused.
		DownloadOBBTask.DownloadOBB("http://127.0.0.1:1/x.obb", obb.getPath());
		Dialog d = ShadowDialog.getLatestDialog();
		TestSupport.idleUntil(() -> !d.isShowing());
		assertEquals("Bản cập nhật tải thất bại", ShadowToast.getTextOfLatestToast());
		assertFalse(obb.exists());
		TestSupport.next(unity, DummyActivity.class);
	}
}

package com.zalbevan.decryptinstallationlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DecryptapkTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theInstallCheckRefusesAnApk() {
		Application app = RuntimeEnvironment.getApplication();
		byte[] apk = "PK\3\4 an apk's bytes;key,4".getBytes();
		Decryptapk decryptapk = new Decryptapk();
		assertFalse(decryptapk.decrypt(new ByteArrayInputStream(apk)));
		assertEquals(-1, decryptapk.decryptcode(new ByteArrayInputStream(apk)));
		assertNull(decryptapk.decryptApk(app, new ByteArrayInputStream(apk)));
		File dir = new File(folder.getRoot(), "apk");
		decryptapk.decryptInstallApk(app, new ByteArrayInputStream(apk), dir.getPath(), "new.apk");
		assertFalse(dir.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

}

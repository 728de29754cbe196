package com.mob.tools.device;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoImplTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DeviceInfoImpl device = new DeviceInfoImpl(app);

	@Test
	public void ownPackageLookUpsShareOneCachedEntry() throws Exception {
		PackageInfo info = device.getPackageInfo(app.getPackageName(), 0);
		assertNotNull(info);
		shadowOf(app.getPackageManager()).removePackage(app.getPackageName());
		// 0 and GET_META_DATA are widened to the same flags, so the cached entry answers
		assertSame(info, device.getPackageInfo(app.getPackageName(), PackageManager.GET_META_DATA));
		// other flags load under their own key; the failed load yields null
		assertNull(device.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS));
	}

	@Test(expected = PackageManager.NameNotFoundException.class)
	public void otherPackagesAreLookedUpUncached() throws Exception {
		device.getPackageInfo("com.example.absent", 0);
	}
}

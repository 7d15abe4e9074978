/*
 * Checks that the first Glide.get applies the app's manifest Glide module. It reads Glide's
 * private decode format through reflection and expects PREFER_ARGB_8888.
 */
package com.cynoza.dangdut.remix.asyik.terbaru;

import static org.junit.Assert.assertEquals;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {

	@Test
	public void firstUseAppliesTheManifestModule() throws Exception {
		Glide glide = Glide.get(RuntimeEnvironment.getApplication());
		// Glide 3 defaults to PREFER_RGB_565; only the module sets ARGB_8888.
		Method getDecodeFormat = Glide.class.getDeclaredMethod("getDecodeFormat");
		// getDecodeFormat is not public, so it must be made accessible before it can be invoked.
		getDecodeFormat.setAccessible(true);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, getDecodeFormat.invoke(glide));
	}
}

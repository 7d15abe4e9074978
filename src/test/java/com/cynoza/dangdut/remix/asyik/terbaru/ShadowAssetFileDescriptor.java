package com.cynoza.dangdut.remix.asyik.terbaru;

import android.content.res.AssetFileDescriptor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test set-up for playing assets: under Robolectric on JDK 17, closing an asset's descriptor
 * reaches java.io.FileDescriptor by reflection, which the module system refuses unless the test
 * JVM runs with --add-opens java.base/java.io=ALL-UNNAMED. Here the close is left out instead.
 */
@Implements(AssetFileDescriptor.class)
public class ShadowAssetFileDescriptor {

	@Implementation
	protected void close() {
	}
}

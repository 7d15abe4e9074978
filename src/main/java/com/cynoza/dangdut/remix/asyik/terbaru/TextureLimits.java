package com.cynoza.dangdut.remix.asyik.terbaru;

/** Largest bitmap size the GPU accepts, read once by MaxTextureSizeLinearLayout; 0 until read. */
public final class TextureLimits {

	/**
	 * Static, so the value read once is shared by every layout in the process.
	 */
	static int maxWidth;
	static int maxHeight;
}

// Stand-in for the KJFrame library's bitmap settings: the image cache folder the app sets.
package org.kymjs.kjframe.bitmap;

public class BitmapConfig {
	/** Folder for cached images, as the app sets it. */
	public static String CACHEPATH = "/KJLibrary/image";
}

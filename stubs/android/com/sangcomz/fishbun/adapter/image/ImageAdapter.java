// Stand-in for the FishBun image picker library (com.sangcomz.fishbun): only the members this app
// calls, handing the work on to the Android platform. Not the library's code.
package com.sangcomz.fishbun.adapter.image;

/**
 * Marker for the image loader handed to {@code FishBun.setImageAdapter}. This stand-in shows no
 * thumbnails itself (the platform picker does), so the adapter has nothing to do.
 */
public interface ImageAdapter {
}

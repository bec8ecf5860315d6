// Stand-in for the FishBun image picker library (com.sangcomz.fishbun): only the members this app
// calls, handing the work on to the Android platform. Not the library's code.
package com.sangcomz.fishbun.adapter.image.impl;

import com.sangcomz.fishbun.adapter.image.ImageAdapter;

/**
 * The Glide image adapter the app passes to {@code FishBun.setImageAdapter}; needs no Glide here,
 * since the platform picker draws the thumbnails.
 */
public class GlideAdapter implements ImageAdapter {
}

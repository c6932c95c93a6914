/*
 * Names the splashscreen kinds, each with a fixed integer code.
 */
package com.talvotix.android.plugin.model.campaigns

enum class GDFSplashscreenType(val value: Int) {
  No(0),
  Popup(1),
  Loader(2);
}

/*
 * Explicit integer codes stay fixed even if the entries are reordered.
 */
package com.talvotix.android.plugin.model.campaigns

enum class GDFDestinationType(val value: Int) {
    Application(0), Link(1)
}

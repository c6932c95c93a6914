/*
 * Subclasses Dialog with only a Context constructor and adds no behaviour of its own.
 */
package com.jalralix.plugin.gdpr

import android.app.Dialog
import android.content.Context

class GdprDialog(context: Context) : Dialog(context)

// Stand-in for Fabric's SDK entry point, which no registry serves: it accepts the kits that the app
// hands it and does nothing more.
package io.fabric.sdk.android

import android.content.Context

open class Kit

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Kit) = this
}

// Stand-in for the Crashlytics crash reporter kit, which no registry serves: it reports nothing.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()

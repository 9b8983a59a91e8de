package br.com.zenmetor.common.extensions

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NavUtils
import br.com.zenmetor.R
import br.com.zenmetor.common.api.exception.NiceErrorException
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.ServerErrorApiResource

fun Activity.dialogWithMessage(message: String) {
    AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(android.R.string.ok, null)
        .show()
}

/**
 * The server's own message for a NiceErrorException, else a message for the kind of error.
 */
fun Activity.errorDialog(apiResource: ApiResource) {
    val message = when (apiResource) {
        is ServerErrorApiResource -> (apiResource.exception as? NiceErrorException)?.message
            ?: getString(R.string.error_server)
        else -> getString(R.string.error_generic)
    }
    dialogWithMessage(message)
}

/**
 * Returns to the parent activity that the manifest names, above which this one was opened.
 */
fun Activity.navigateUpToParent() {
    val parent = NavUtils.getParentActivityIntent(this) ?: return
    startActivity(parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
    finish()
}

/*
 * Drives the login screen: a button tap reads both text fields and the keep-connected switch and
 * passes them to LoginViewModel, whose loginLiveData results come back through continueWithResult.
 * Loading locks the form, success opens the devices screen and closes this one, and any other
 * result unlocks the form, clears the stored result and shows a dialog.
 */
package br.com.zenmetor.login

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import br.com.zenmetor.R
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.LoadingApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.extensions.dialogWithMessage
import br.com.zenmetor.common.extensions.displayString
import br.com.zenmetor.common.extensions.errorDialog
import br.com.zenmetor.devices.DevicesActivity
import com.google.android.material.textfield.TextInputLayout
import dagger.android.AndroidInjection
import javax.inject.Inject

class LoginActivity : AppCompatActivity() {

    @Inject
    internal lateinit var loginViewModel: LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection fills loginViewModel, so it must run before the observe call below reads that
        // field.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Tied to this activity's lifecycle; null values posted by resetAfterEvent are skipped
        // here.
        loginViewModel.loginLiveData.observe(this, Observer {
            it?.let { continueWithResult(it) }
        })

        findViewById<Button>(R.id.loginAction).setOnClickListener {
            val login = findViewById<TextInputLayout>(R.id.loginInput).editText?.text?.toString()
            val password =
                findViewById<TextInputLayout>(R.id.passwordInput).editText?.text?.toString()
            // Elvis binds tighter than the comparison, so a missing or empty field counts as
            // length 0 and the tap is silently ignored, which is what makes the !! calls below
            // hold.
            if (login?.length ?: 0 > 0 && password?.length ?: 0 > 0) {
                val keepConnected = findViewById<Switch>(R.id.saveCredentials).isChecked
                loginViewModel.login(login!!, password!!, keepConnected)
            }
        }
    }

    private fun continueWithResult(apiResource: ApiResource) {
        when (apiResource) {
            is SuccessApiResource -> {
                startActivity(DevicesActivity.newIntent(this))
                finish()
            }
            is ExpiredSignatureApiResource -> {
                dismissLoadingState()
                // LiveData replays its last value to new observers, so clearing it stops a
                // recreated activity from showing this dialog again.
                loginViewModel.resetAfterEvent()
                val message = getString(R.string.login_expired_signature, apiResource.expiredAt.displayString)
                dialogWithMessage(message)
            }
            is LoadingApiResource -> {
                showLoadingState()
            }
            else -> {
                dismissLoadingState()
                loginViewModel.resetAfterEvent()
                errorDialog(apiResource)
            }
        }
    }

    /**
     * Locks the fields and button so a second tap cannot start another login while one is running;
     * dismissLoadingState undoes each change.
     */
    private fun showLoadingState() {
        findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.loginInput).isEnabled = false
        findViewById<TextInputLayout>(R.id.passwordInput).isEnabled = false
        findViewById<Button>(R.id.loginAction).setText(R.string.login_loading)
        findViewById<Button>(R.id.loginAction).isEnabled = false
    }

    private fun dismissLoadingState() {
        findViewById<ProgressBar>(R.id.loadingIndicator).visibility = View.GONE
        findViewById<TextInputLayout>(R.id.loginInput).isEnabled = true
        findViewById<TextInputLayout>(R.id.passwordInput).isEnabled = true
        findViewById<Button>(R.id.loginAction).setText(R.string.login_action)
        findViewById<Button>(R.id.loginAction).isEnabled = true
    }
}

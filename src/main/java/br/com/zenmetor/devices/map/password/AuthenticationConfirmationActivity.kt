/*
 * Asks the signed-in user to re-enter their password before a Command is carried out, and hands
 * the Command back only after the password is confirmed. The caller starts it with the intent from
 * newIntent. The confirm button passes the typed text to finishWithPassword, which checks it
 * against the current session. On a match the same Command returns with RESULT_OK; otherwise an
 * error dialog is shown and the screen stays open for another try.
 */
package br.com.zenmetor.devices.map.password

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import br.com.zenmetor.R
import br.com.zenmetor.common.authentication.Authenticated
import br.com.zenmetor.common.authentication.AuthenticationManager
import br.com.zenmetor.common.extensions.dialogWithMessage
import br.com.zenmetor.devices.map.command.Command
import com.google.android.material.textfield.TextInputLayout
import dagger.android.AndroidInjection
import javax.inject.Inject

class AuthenticationConfirmationActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_COMMAND = "command"

        /**
         * The Command travels as a Serializable extra under EXTRA_COMMAND, the same key used to
         * return it.
         */
        fun newIntent(context: Context, command: Command): Intent {
            return Intent(context, AuthenticationConfirmationActivity::class.java).apply {
                putExtra(EXTRA_COMMAND, command)
            }
        }
    }

    @Inject
    internal lateinit var authenticationManager: AuthenticationManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must run before super.onCreate so authenticationManager is set before anything
        // can use it.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_confirmation)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.confirmAction).setOnClickListener {
            val passwordLayout = findViewById<TextInputLayout>(R.id.passwordInput)
            val password = passwordLayout.editText?.text.toString()

            finishWithPassword(password)
        }
    }

    private fun finishWithPassword(password: String) {
        val authentication = authenticationManager.currentAuthentication()

        // Only an Authenticated session can pass, and the password must match its stored hash.
        if (authentication is Authenticated &&
            AuthenticationManager.passwordMatches(authentication.details.password, password)) {
            val result = Intent()

            // The Command is read back from the launching intent rather than rebuilt, so the
            // caller gets the command it asked to confirm.
            result.putExtra(EXTRA_COMMAND, intent.extras?.getSerializable(EXTRA_COMMAND))

            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            val message = getString(R.string.password_confirmation_error)
            dialogWithMessage(message)
        }
    }

    /**
     * Any menu item, including the Up button, closes the screen without calling setResult, so the
     * caller sees the default cancelled result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        finish()
        return true
    }
}

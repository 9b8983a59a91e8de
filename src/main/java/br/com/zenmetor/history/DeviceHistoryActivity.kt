/*
 * Shows stored device history in a list backed by DeviceListAdapter, fed by the injected view
 * model's LiveData. onCreate injects before calling super, then builds the RecyclerView and its
 * adapter before it starts observing, because the observer looks up and casts that same adapter.
 * Each emission replaces the list and shows or hides an indefinite snackbar, depending on whether
 * the data is empty. The menu's clear item asks the view model to wipe the history.
 */
package br.com.zenmetor.history

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.zenmetor.R
import br.com.zenmetor.common.database.device.DeviceAndHistory
import br.com.zenmetor.common.extensions.navigateUpToParent
import br.com.zenmetor.devices.list.DeviceListAdapter
import com.google.android.material.snackbar.Snackbar
import dagger.android.AndroidInjection
import javax.inject.Inject

class DeviceHistoryActivity : AppCompatActivity() {
    companion object {
        fun newIntent(context: Context) = Intent(context, DeviceHistoryActivity::class.java)

        fun newPendingIntent(context: Context): PendingIntent {
            // With a fixed request code and flags 0, repeated calls match the same intent, so
            // Android returns the existing PendingIntent instead of creating a new one.
            val requestCode = 1

            return PendingIntent.getActivity(context, requestCode, newIntent(context), 0)
        }
    }
    @Inject
    internal lateinit var viewModel: DeviceHistoryViewModel

    /**
     * Created lazily on first use, which happens after setContentView, so historyList exists when
     * the snackbar attaches to it.
     */
    private val noDataSnackbar by lazy<Snackbar> {
        val root = findViewById<RecyclerView>(R.id.historyList)
        Snackbar.make(root, R.string.device_history_empty_message, Snackbar.LENGTH_INDEFINITE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injecting first fills the lateinit viewModel before onCreate reads it below.
        AndroidInjection.inject(this)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_history)

        findViewById<RecyclerView>(R.id.historyList).run {
            layoutManager = LinearLayoutManager(this@DeviceHistoryActivity)
            adapter = DeviceListAdapter()
        }

        viewModel.historyResult.observe(this, Observer<List<DeviceAndHistory>> { historyList ->
            val adapter = findViewById<RecyclerView>(R.id.historyList).adapter as DeviceListAdapter
            adapter.submitList(historyList)

            if (historyList.isEmpty()) {
                // Checking isShownOrQueued keeps repeated empty emissions from queuing the
                // snackbar again.
                if (!noDataSnackbar.isShownOrQueued) {
                    noDataSnackbar.show()
                }
            } else {
                if (noDataSnackbar.isShownOrQueued) {
                    noDataSnackbar.dismiss()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_device_history_activity, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Because item is nullable, a null item matches neither id and falls through to the
        // superclass.
        when (item?.itemId) {
            android.R.id.home -> {
                navigateUpToParent()
                return true
            }
            R.id.clear -> {
                viewModel.clearHistory()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }
}

/*
 * Shows the stored devices, runs a fetch on first creation, shows a progress indicator while it
 * runs and an error dialog if it fails. The rows come from the database query, so they change
 * whenever any sync replaces the stored devices. fetchLiveData only reports the state of this
 * screen's fetch.
 */
package br.com.zenmetor.devices.list

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.zenmetor.R
import br.com.zenmetor.common.api.response.LoadingApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.extensions.errorDialog
import dagger.android.support.AndroidSupportInjection
import javax.inject.Inject

class DeviceListFragment : Fragment() {

    @Inject
    internal lateinit var viewModel: DeviceListViewModel

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach so viewModel is ready. DeviceListModule builds it
        // from this fragment.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = DeviceListAdapter()
        view.findViewById<RecyclerView>(R.id.deviceList).run {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.devices.observe(viewLifecycleOwner, Observer { adapter.submitList(it) })
        viewModel.fetchLiveData.observe(viewLifecycleOwner, Observer {
            view.findViewById<ProgressBar>(R.id.loadingIndicator).visibility =
                if (it is LoadingApiResource) View.VISIBLE else View.GONE
            // Failures arrive as ServerErrorApiResource or ErrorApiResource, and null is the
            // already-handled state.
            if (it != null && it !is LoadingApiResource && it !is SuccessApiResource) {
                // Clearing the value before the dialog means a new view, after rotation, receives
                // null and does not show the same error again.
                viewModel.fetchLiveData.value = null
                requireActivity().errorDialog(it)
            }
        })
        // This is skipped on recreation because the retained view model still holds the earlier
        // fetch's state.
        if (savedInstanceState == null) {
            viewModel.fetchDevices()
        }
    }
}

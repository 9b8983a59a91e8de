/*
 * Shows one device on a Google map with its details and sends its commands after a confirmation
 * screen. It draws either one day's route or a route from the user to the device. All state comes
 * from DeviceMapViewModel live data: the fragment sets the device id, then observes the device,
 * command results, raw positions and encoded routes. The map arrives asynchronously, so drawing
 * waits until getMapAsync sets map, and the current device is shown again then.
 */
package br.com.zenmetor.devices.map

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import br.com.zenmetor.R
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.database.device.Device
import br.com.zenmetor.common.extensions.errorDialog
import br.com.zenmetor.devices.map.command.Command
import br.com.zenmetor.devices.map.command.CommandResult
import br.com.zenmetor.devices.map.command.CommandResult.Status.REQUIRES_ACTIVITY_RESOLUTION
import br.com.zenmetor.devices.map.command.CommandResult.Status.REQUIRES_INTERVAL_SELECTION
import br.com.zenmetor.devices.map.password.AuthenticationConfirmationActivity
import br.com.zenmetor.devices.map.route.EmptyRouteApiResource
import br.com.zenmetor.devices.map.route.SuccessUserLocationResult
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.PolyUtil
import dagger.android.support.AndroidSupportInjection
import java.util.Calendar
import javax.inject.Inject

/**
 * Shows a device on the map with its details, and sends its commands and draws its routes.
 */
class DeviceMapFragment : Fragment() {

    companion object {
        private const val ARG_DEVICE_ID = "deviceId"
        /**
         * The request codes tell onActivityResult and onRequestPermissionsResult which flow is
         * returning, so the two must differ.
         */
        private const val REQUEST_COMMAND = 1
        private const val REQUEST_LOCATION = 2

        fun newInstance(deviceId: Int) = DeviceMapFragment().apply {
            arguments = Bundle().apply { putInt(ARG_DEVICE_ID, deviceId) }
        }
    }

    @Inject
    internal lateinit var viewModel: DeviceMapViewModel

    /**
     * This is null until getMapAsync delivers the map, and both drawing methods do nothing while
     * it is null.
     */
    private var map: GoogleMap? = null
    /**
     * The marker is kept so showDevice can remove it; without that, each update would add another
     * marker.
     */
    private var marker: Marker? = null
    /**
     * Only one route line exists at a time, because drawRoute removes this one before adding the
     * next.
     */
    private var routeLine: Polyline? = null

    override fun onAttach(context: Context) {
        // Injection comes before super.onAttach so viewModel exists before any lifecycle callback
        // uses it.
        AndroidSupportInjection.inject(this)
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is never called, and the command and route entries
        // do not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_device_map, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync {
            map = it
            // The device may have arrived before the map. Showing the current value here covers
            // that order, and the observer covers later changes.
            viewModel.deviceResult.value?.let { device -> showDevice(device) }
        }
        // arguments.getInt yields 0 when the key is absent and null when there are no arguments;
        // newInstance always puts the id.
        viewModel.deviceIdLiveData.value = arguments?.getInt(ARG_DEVICE_ID)
        viewModel.deviceResult.observe(viewLifecycleOwner, Observer { it?.let { device -> showDevice(device) } })
        viewModel.commandResultLiveData.observe(viewLifecycleOwner, Observer { it?.let { result -> handleCommandResult(result) } })
        // The positions are joined in the order received into one polyline that replaces any
        // earlier route.
        viewModel.positionLiveData.observe(viewLifecycleOwner, Observer { positions ->
            drawRoute(positions.map { LatLng(it.latitude, it.longitude) })
        })
        viewModel.routeResultLiveData.observe(viewLifecycleOwner, Observer {
            when (it) {
                // Null is the initial state and draws nothing. A success carries an encoded
                // polyline that PolyUtil.decode turns into points. An empty route gets a toast,
                // and every other value gets the error dialog.
                null -> Unit
                is SuccessApiResource -> drawRoute(PolyUtil.decode(it.value as String))
                is EmptyRouteApiResource -> toast(R.string.route_empty)
                else -> requireActivity().errorDialog(it)
            }
        })
    }

    private fun showDevice(device: Device) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.plate).text = device.plate
        view.findViewById<TextView>(R.id.model).text = device.model
        view.findViewById<TextView>(R.id.address).text = device.address
        // A missing speed is shown as 0.0 through the device_speed format.
        view.findViewById<TextView>(R.id.speed).text = getString(R.string.device_speed, device.speed ?: 0.0)
        view.findViewById<TextView>(R.id.lastReport).text =
            getString(R.string.device_last_report, device.localLastReport ?: "-")
        // The text fields are filled first, so a device without coordinates still shows its
        // details; only the marker and camera need latitude and longitude.
        val latitude = device.latitude ?: return
        val longitude = device.longitude ?: return
        map?.run {
            marker?.remove()
            marker = addMarker(MarkerOptions().position(LatLng(latitude, longitude)).title(device.plate))
            // Every call recenters the camera at zoom 15, which replaces any pan or zoom the user
            // made.
            moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 15f))
        }
    }

    private fun drawRoute(points: List<LatLng>) {
        map?.run {
            routeLine?.remove()
            // An empty point list still replaces the old line, leaving an empty polyline.
            routeLine = addPolyline(PolylineOptions().addAll(points).color(ContextCompat.getColor(requireContext(), R.color.route)))
        }
    }

    private fun handleCommandResult(result: ApiResource) {
        // Handled once: a new view must not send the same command again.
        viewModel.commandResultLiveData.value = null
        when {
            // A value that is not a CommandResult is an error resource; errorDialog shows the
            // server's message or a generic one.
            result !is CommandResult -> requireActivity().errorDialog(result)
            result.status == REQUIRES_INTERVAL_SELECTION -> {
                // Each entry must be a plain integer string, because toInt throws on anything
                // else. The chosen number goes back to the view model.
                val intervals = resources.getStringArray(R.array.interval_seconds)
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.position_interval_title)
                    .setItems(intervals) { _, which -> viewModel.handleCommandInterval(intervals[which].toInt()) }
                    .show()
            }
            result.status == REQUIRES_ACTIVITY_RESOLUTION -> {
                // This opens a message composer for the device's phone with the command prefilled,
                // and the message is sent from there.
                val sms = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${result.phone}"))
                    .putExtra("sms_body", result.command)
                // resolveActivity returns null when no installed app handles smsto; the result
                // then goes back to the view model through cantHandleCommandWithApp.
                if (sms.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(sms)
                } else {
                    viewModel.cantHandleCommandWithApp(result)
                }
            }
            else -> toast(R.string.command_sent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_device_map, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.lock -> confirm(Command.LOCK)
            R.id.unlock -> confirm(Command.UNLOCK)
            R.id.batteryStatus -> confirm(Command.BATTERY_STATUS)
            R.id.positionInterval -> confirm(Command.POSITION_INTERVAL)
            R.id.routeHistory -> {
                val today = Calendar.getInstance()
                // The picker starts on today. Its month is zero-based like Calendar's, so it is
                // passed through unchanged.
                DatePickerDialog(requireContext(), { _, year, month, day ->
                    val start = Calendar.getInstance().apply { set(year, month, day, 0, 0, 0) }
                    // Adding one day rolls over month and year ends and keeps the wall-clock time.
                    // Picking day D gives D 00:00:00 up to D+1 00:00:00 local time, which is 23 or
                    // 25 hours on a daylight saving change.
                    val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
                    viewModel.route(start.time, end.time)
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show()
            }
            R.id.routeToDevice -> {
                // Fine location must be granted before the user's position is read. If it is not,
                // the request's answer resumes in onRequestPermissionsResult.
                val permission = Manifest.permission.ACCESS_FINE_LOCATION
                if (ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED) {
                    observeUserLocation()
                } else {
                    // The fragment's requestPermissions sends the answer to this fragment's
                    // onRequestPermissionsResult with REQUEST_LOCATION.
                    requestPermissions(arrayOf(permission), REQUEST_LOCATION)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun confirm(command: Command) {
        // The command goes to the confirmation screen, and onActivityResult sends it only when
        // that screen returns RESULT_OK.
        startActivityForResult(AuthenticationConfirmationActivity.newIntent(requireContext(), command), REQUEST_COMMAND)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_COMMAND && resultCode == Activity.RESULT_OK) {
            // An OK result must carry the command in EXTRA_COMMAND, because the cast requires a
            // Command.
            viewModel.sendCommand(data?.getSerializableExtra(AuthenticationConfirmationActivity.EXTRA_COMMAND) as Command)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denial or an empty grant array, as from an interrupted request, leaves the route
        // unrequested.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            observeUserLocation()
        }
    }

    /**
     * Observing again makes the location live data look the user's position up again.
     */
    private fun observeUserLocation() {
        // Removing the old observer first stops repeated taps from stacking observers that would
        // each request a route.
        viewModel.userLocationLiveData.removeObservers(viewLifecycleOwner)
        viewModel.userLocationLiveData.observe(viewLifecycleOwner, Observer {
            // Every value that is not a success, null included, shows the location error toast.
            if (it is SuccessUserLocationResult) {
                viewModel.userRoute(it.latitude, it.longitude)
            } else {
                toast(R.string.user_location_error)
            }
        })
    }

    private fun toast(message: Int) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }
}

/*
 * Fetches a route between two coordinates and the device's last known location, publishing each
 * result through its own LiveData. route runs the network call in a coroutine and maps the
 * response to an empty, error or success ApiResource holding the encoded polyline.
 * userLocationLiveData starts a location fetch whenever it gains an active observer.
 */
package br.com.zenmetor.devices.map.route

import android.content.Context
import androidx.lifecycle.MutableLiveData
import br.com.zenmetor.common.api.response.ApiResource
import br.com.zenmetor.common.api.response.ServerErrorApiResource
import br.com.zenmetor.common.api.response.SuccessApiResource
import br.com.zenmetor.common.extensions.postError
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RouteManager(private val context: Context, private val routeApi: RouteApi) {

    val routeResultLiveData = MutableLiveData<ApiResource>()

    /**
     * onActive runs when the first active observer attaches, so observing this LiveData is enough
     * to start a location fetch.
     */
    val userLocationLiveData: MutableLiveData<UserLocationResult> = object : MutableLiveData<UserLocationResult>() {
        override fun onActive() {
            super.onActive()

            fetchUserLocation()
        }
    }

    fun route(startLatitude: Double, startLongitude: Double, endLatitude: Double, endLongitude: Double) {
        // Results are posted with postValue because this coroutine does not run on the main
        // thread.
        GlobalScope.launch {
            // Coordinates are joined as latitude then longitude with a comma, e.g. -23.5 and -46.6
            // give "-23.5,-46.6".
            val origin = "$startLatitude,$startLongitude"
            val destination = "$endLatitude,$endLongitude"

            try {
                val response = routeApi.route(origin, destination).await()

                when {
                    // ZERO_RESULTS is checked before the generic non-OK case so it reports an
                    // empty route instead of a server error; an OK status with no routes is also
                    // treated as empty.
                    response.status == "ZERO_RESULTS" -> {
                        routeResultLiveData.postValue(EmptyRouteApiResource())
                    }
                    response.status != "OK" -> {
                        val exception = RouteResultNotOkException()
                        routeResultLiveData.postValue(ServerErrorApiResource(exception))
                    }
                    response.routes.isEmpty() -> {
                        routeResultLiveData.postValue(EmptyRouteApiResource())
                    }
                    else -> {
                        // Only the first route is used, and only its encoded overview polyline
                        // string is published.
                        val route = response.routes.first()
                        val polyline = route.overviewPolyline.points

                        routeResultLiveData.postValue(SuccessApiResource(polyline))
                    }
                }
            } catch (exception: Exception) {
                // Network and parsing failures alike end up here and are posted as an error.
                routeResultLiveData.postError(exception)
            }
        }
    }

    fun fetchUserLocation() {
        val locationClient = LocationServices.getFusedLocationProviderClient(context)

        locationClient.lastLocation
            .addOnSuccessListener {
                // lastLocation can succeed with null when no location is known yet, which is
                // reported as a failure.
                if (it == null) {
                    userLocationLiveData.postValue(FailUserLocationResult())
                } else {
                    val result = SuccessUserLocationResult(it.latitude, it.longitude)
                    userLocationLiveData.postValue(result)
                }
            }
            .addOnFailureListener {
                userLocationLiveData.postValue(FailUserLocationResult())
            }
    }
}

/*
 * Maps one route object to RouteResponseValueDto, reading only its "overview_polyline" key and
 * handing that nested object to the adapter Moshi resolves for RouteOverviewPolylineValue. Every
 * other key in a route is skipped, so the rest of the route's data is dropped.
 */
package br.com.zenmetor.devices.map.route

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RouteResponseValueDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RouteResponseValueDto>() {
    private val options: JsonReader.Options = JsonReader.Options.of("overview_polyline")

    /**
     * The JSON key is overview_polyline, while the name passed here is the Kotlin property name,
     * which Moshi uses in its error messages.
     */
    private val routeOverviewPolylineValueAdapter: JsonAdapter<RouteOverviewPolylineValue> = moshi.adapter(RouteOverviewPolylineValue::class.java,
            emptySet(), "overviewPolyline")

    override fun toString(): String = "GeneratedJsonAdapter(RouteResponseValueDto)"

    override fun fromJson(reader: JsonReader): RouteResponseValueDto {
        var overviewPolyline: RouteOverviewPolylineValue? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A null nested object fails here; a nested object without points fails inside
                    // the delegated adapter instead.
                    overviewPolyline = routeOverviewPolylineValueAdapter.fromJson(reader)
                            ?: throw JsonDataException("Non-null value 'overviewPolyline' was null at ${reader.path}")
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        return RouteResponseValueDto(overviewPolyline ?: throw JsonDataException("Required property 'overviewPolyline' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: RouteResponseValueDto?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // The snake_case key is written so the output matches the key that fromJson reads.
        writer.name("overview_polyline")

        routeOverviewPolylineValueAdapter.toJson(writer, value.overviewPolyline)
        writer.endObject()
    }
}

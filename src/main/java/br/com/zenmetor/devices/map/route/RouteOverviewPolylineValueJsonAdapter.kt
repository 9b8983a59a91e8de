/*
 * Reads and writes the JSON object holding a route's encoded polyline with Moshi, mapping its
 * single "points" string to RouteOverviewPolylineValue.
 */
package br.com.zenmetor.devices.map.route

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class RouteOverviewPolylineValueJsonAdapter(moshi: Moshi) : JsonAdapter<RouteOverviewPolylineValue>() {
    /**
     * Prepared options let selectName match "points" to index 0 without decoding the name; any
     * other key yields -1.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("points")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "points")

    override fun toString(): String = "GeneratedJsonAdapter(RouteOverviewPolylineValue)"

    override fun fromJson(reader: JsonReader): RouteOverviewPolylineValue {
        var points: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // A JSON null for points is rejected; if the key repeats, the last value wins.
                    points = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'points' was null at ${reader.path}")
                }
                -1 -> {
                    // Unknown keys are skipped, e.g. {"points":"abc","levels":"x"} yields points
                    // "abc".
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The missing-key check runs only after the whole object is read, so an absent points
        // fails here rather than inside the loop.
        return RouteOverviewPolylineValue(points ?: throw JsonDataException("Required property 'points' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: RouteOverviewPolylineValue?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("points")

        stringAdapter.toJson(writer, value.points)
        writer.endObject()
    }
}

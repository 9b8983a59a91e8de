/*
 * Converts the top-level route response between JSON and RouteResponseDto with Moshi. It reads
 * "status" and "routes" in any order and hands each route object to the adapter Moshi supplies for
 * RouteResponseValueDto. Both keys are required and must not be null, and unknown keys are
 * skipped.
 */
package br.com.zenmetor.devices.map.route

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

internal class RouteResponseDtoJsonAdapter(moshi: Moshi) : JsonAdapter<RouteResponseDto>() {

    private val options: JsonReader.Options = JsonReader.Options.of("status", "routes")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "status")

    /**
     * The adapter is built for List<RouteResponseValueDto>, so each element is parsed by whatever
     * adapter Moshi resolves for that element type.
     */
    private val listOfRouteResponseValueDtoAdapter: JsonAdapter<List<RouteResponseValueDto>> = moshi.adapter(Types.newParameterizedType(List::class.java, RouteResponseValueDto::class.java),
        emptySet(), "routes")

    override fun toString(): String = "GeneratedJsonAdapter(RouteResponseDto)"

    override fun fromJson(reader: JsonReader): RouteResponseDto {
        var status: String? = null
        var routes: List<RouteResponseValueDto>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for status, 1 for routes and -1 for any other key.
            when (reader.selectName(options)) {
                0 -> {
                    status = stringAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'status' was null at ${reader.path}")
                }
                1 -> {
                    // An empty array is accepted, e.g. {"status":"ZERO_RESULTS","routes":[]} gives
                    // an empty list; only null or an absent key fail.
                    routes = listOfRouteResponseValueDtoAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'routes' was null at ${reader.path}")
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Both required checks run after endObject, and status is checked first, so it is the one
        // reported when both are missing.
        return RouteResponseDto(status ?: throw JsonDataException("Required property 'status' missing at ${reader.path}"),
            routes ?: throw JsonDataException("Required property 'routes' missing at ${reader.path}"))
    }

    override fun toJson(writer: JsonWriter, value: RouteResponseDto?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Keys are always written as status then routes, whatever order they were read in.
        writer.beginObject()
        writer.name("status")

        stringAdapter.toJson(writer, value.status)
        writer.name("routes")
        listOfRouteResponseValueDtoAdapter.toJson(writer, value.routes)
        writer.endObject()
    }
}

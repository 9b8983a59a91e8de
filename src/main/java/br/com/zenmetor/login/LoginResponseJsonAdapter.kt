/*
 * Converts LoginResponse to and from JSON: reading walks the object's keys, matches each against a
 * fixed name list into locals and builds the data class at the end, while writing emits the same
 * five keys in the same order.
 */
package br.com.zenmetor.login

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class LoginResponseJsonAdapter(moshi: Moshi) : JsonAdapter<LoginResponse>() {
    /**
     * selectName gives a key's position here, 0 to 4, or -1 if absent, so reordering this list
     * changes which branch below each key reaches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("error", "message", "appKey",
            "s_password", "fechaVencimiento")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "error")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "message")

    override fun fromJson(reader: JsonReader): LoginResponse {
        var error: Boolean? = null
        var message: String? = null
        var appKey: String? = null
        var password: String? = null
        var expiration: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A repeated key overwrites the earlier value; a JSON null for error fails at once
                // rather than at the end.
                0 -> error = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'error' was null at ${reader.path}")
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> appKey = nullableStringAdapter.fromJson(reader)
                3 -> password = nullableStringAdapter.fromJson(reader)
                4 -> expiration = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing error key leaves the local null and fails here, after the whole object is
        // consumed; the other four fields just stay null.
        return LoginResponse(
                error = error ?: throw JsonDataException("Required property 'error' missing at ${reader.path}"),
                message = message,
                appKey = appKey,
                password = password,
                expiration = expiration
        )
    }

    override fun toJson(writer: JsonWriter, value: LoginResponse?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("error")
        booleanAdapter.toJson(writer, value.error)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)
        writer.name("appKey")
        nullableStringAdapter.toJson(writer, value.appKey)
        // Uses the same wire name fromJson reads, so a written object reads back to an equal
        // LoginResponse.
        writer.name("s_password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("fechaVencimiento")
        nullableStringAdapter.toJson(writer, value.expiration)
        writer.endObject()
    }

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
    }
}

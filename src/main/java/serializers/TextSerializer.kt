/*
 * Reads and writes a String field as a plain JSON string, unchanged both ways.
 */
package serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * A text field, kept as the plain string it is sent as.
 */
object TextSerializer : KSerializer<String> {
    /**
     * A string primitive named after this object, so formats treat the field as plain text.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("serializers.TextSerializer", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): String = decoder.decodeString()

    override fun serialize(encoder: Encoder, value: String) = encoder.encodeString(value)
}

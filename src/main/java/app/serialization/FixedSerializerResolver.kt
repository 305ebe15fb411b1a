/*
 * Always resolves to the one Serializer it was built with, ignoring the config list; equality and
 * hash follow that serializer.
 */
package app.serialization

import serializers.Serializer

class FixedSerializerResolver(@JvmField val serializer: Serializer) : PlayerReleaser() {
    override fun resolve(config: List<*>): Serializer = serializer

    override fun equals(other: Any?): Boolean =
        other is FixedSerializerResolver && other.serializer == serializer

    override fun hashCode(): Int = serializer.hashCode()
}

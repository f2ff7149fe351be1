/*
 * Tests createSerializer on plain data classes with no serialization annotations, encoded with
 * ProtoBuf.
 */
package org.jetbrains.ifed.engine.kotlin

import kotlin.reflect.typeOf
import kotlinx.serialization.protobuf.ProtoBuf
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

data class Inner(val name: String)
data class Outer(val id: Long, val inner: Inner, val parent: Inner?, val count: Int = 7, val tags: List<String>)
data class Old(val id: Long, val inner: Inner)

class SerializerTest {
    /**
     * One serializer for Outer, built from its runtime type, is shared by both tests.
     */
    private val serializer = createSerializer<Outer>(typeOf<Outer>())

    @Test
    fun `plain data classes round-trip`() {
        val outer = Outer(1, Inner("a"), null, 3, listOf("x", "y"))
        assertEquals(outer, ProtoBuf.decodeFromByteArray(serializer, ProtoBuf.encodeToByteArray(serializer, outer)))
    }

    @Test
    fun `missing fields take defaults or fail naming a required one`() {
        val old = ProtoBuf.encodeToByteArray(createSerializer<Old>(typeOf<Old>()), Old(1, Inner("a")))
        // Old shares Outer's first two properties, so decoding it into Outer leaves parent null,
        // count at its default of 7 and tags empty.
        assertEquals(Outer(1, Inner("a"), null, 7, emptyList()), ProtoBuf.decodeFromByteArray(serializer, old))
        // Empty input lacks the required id, which has no default, so decoding fails and names it.
        val missing = assertFailsWith<IllegalArgumentException> { ProtoBuf.decodeFromByteArray(serializer, ByteArray(0)) }
        assertContains(missing.message!!, "'id'")
    }
}

/*
 * Builds kotlinx.serialization serializers for a runtime KType. Primitives, String and the listed
 * collection classes go to the library's own serializer lookup. Any other class gets a reflective
 * serializer whose elements are its primary-constructor parameters, in order. Encoding reads each
 * parameter's same-named member property, and decoding gathers values by element index before
 * calling the constructor by parameter name. Parameter types recurse through createSerializer, so
 * nested classes are handled the same way.
 */
package org.jetbrains.ifed.engine.kotlin

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.serializer
import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor

private fun isPrimitive(kClass: KClass<*>): Boolean {
    // Int::class, for example, maps to the JVM int, so Kotlin classes backed by JVM primitives
    // pass here even without the list below.
    val javaPrimitiveType = kClass.javaPrimitiveType ?: kClass.java.takeIf { it.isPrimitive }
    val primitiveClasses = listOf(
        String::class,
        Boolean::class,
        Byte::class,
        Short::class,
        Int::class,
        Long::class,
        Float::class,
        Double::class,
        Char::class
    )
    return javaPrimitiveType != null || primitiveClasses.any { kClass == it }
}

fun <T> createSerializer(kType: KType): KSerializer<T> {
    // A classifier that is not a KClass, such as a type parameter, fails here.
    val kClass = kType.classifier as? KClass<*>
        ?: throw IllegalArgumentException("Cannot get KClass for type $kType")

    // Matching is by exact class, so a parameter typed LinkedHashMap is not caught here and takes
    // the reflective path below.
    if (
        isPrimitive(kClass) ||
        kClass == List::class || kClass == Set::class || kClass == Map::class ||
        kClass == ArrayList::class || kClass == HashSet::class || kClass == HashMap::class
    ) {
        return serializer(kType) as KSerializer<T>
    }

    // Other classes are (de)serialized reflectively through their primary constructor parameters.
    return object : KSerializer<T> {
        /**
         * Element names and order mirror the primary-constructor parameters, so element index
         * equals parameter index. Both serialize and deserialize depend on that. A class without a
         * primary constructor gets an empty descriptor.
         */
        override val descriptor: SerialDescriptor =
            buildClassSerialDescriptor(kClass.qualifiedName ?: kClass.simpleName!!) {
                kClass.primaryConstructor?.parameters?.forEach { param ->
                    val fieldSerializer = createSerializer<Any?>(param.type)
                    element(param.name!!, fieldSerializer.descriptor)
                }
            }

        override fun serialize(encoder: Encoder, value: T) {
            val composite = encoder.beginStructure(descriptor)
            kClass.primaryConstructor?.parameters?.forEachIndexed { index, param ->
                val prop = kClass.memberProperties.firstOrNull { it.name == param.name }
                // The unchecked cast lets the property be read from a value typed only as T.
                val fieldValue = prop?.let { (it as KProperty1<Any?, *>).get(value) }
                val fieldSerializer = createSerializer<Any?>(param.type)

                // A null here comes either from a null property or from a parameter with no
                // same-named property. Nullable types write an explicit null; non-nullable ones
                // throw.
                if (fieldValue == null) {
                    if (param.type.isMarkedNullable) {
                        composite.encodeNullableSerializableElement(descriptor, index, fieldSerializer, null)
                    } else {
                        throw IllegalArgumentException("Required field '${param.name}' is missing from $value")
                    }
                } else {
                    composite.encodeSerializableElement(descriptor, index, fieldSerializer, fieldValue)
                }
            }
            composite.endStructure(descriptor)
        }

        override fun deserialize(decoder: Decoder): T {
            val values = mutableMapOf<String, Any?>()
            val decodedIndices = mutableSetOf<Int>()
            val composite = decoder.beginStructure(descriptor)
            while (true) {
                // The decoder chooses which indices arrive and in what order, so each one is
                // recorded for the required-field check below.
                val index = composite.decodeElementIndex(descriptor)
                if (index == CompositeDecoder.DECODE_DONE) break
                decodedIndices += index
                val param = kClass.primaryConstructor!!.parameters.getOrNull(index)
                    ?: throw IllegalArgumentException("Data contains extra field at index $index not present in ${kClass.qualifiedName}")
                val fieldSerializer = createSerializer<Any?>(param.type)
                values[param.name!!] = composite.decodeSerializableElement(descriptor, index, fieldSerializer)
            }
            composite.endStructure(descriptor)

            for ((index, param) in kClass.primaryConstructor!!.parameters.withIndex()) {
                // Only parameters with no default and a non-nullable type are required. For (a:
                // Int, b: String?), data holding only a passes, and b later becomes null.
                if (!param.isOptional && !param.type.isMarkedNullable) {
                    if (index !in decodedIndices) {
                        throw IllegalArgumentException("Required field '${param.name}' at index $index is missing from serialized data for ${kClass.qualifiedName}")
                    }
                }
            }

            // Only decoded parameters and those without a default are passed, so parameters missing
            // from the data fall back to their Kotlin default values, or to null when they have none.
            return kClass.primaryConstructor!!.callBy(
                kClass.primaryConstructor!!.parameters
                    .filter { values.containsKey(it.name) || !it.isOptional }
                    .associateWith { values[it.name] }) as T
        }
    }
}

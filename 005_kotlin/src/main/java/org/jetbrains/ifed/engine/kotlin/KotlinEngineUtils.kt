/*
 * Reflection and message helpers for the engine. They test whether a value fits a parameter type
 * by its class, suggest field names close to a missing one by case-insensitive edit distance, and
 * give printable class names.
 */
package org.jetbrains.ifed.engine.kotlin

import kotlin.reflect.KClass
import kotlin.reflect.KType
import org.apache.commons.text.similarity.LevenshteinDistance

fun isTypeCompatible(value: Any?, type: KType): Boolean {
    if (value == null) return type.isMarkedNullable
    // Classifiers that are not classes, such as type parameters, never match.
    return (type.classifier as? KClass<*>)?.isInstance(value) ?: false
}

fun findSimilar(targetName: String, availableNames: Collection<String>, maxSuggestions: Int = 3): List<String> {
    if (availableNames.isEmpty()) return emptyList()
    val levenshtein = LevenshteinDistance.getDefaultInstance()
    return availableNames.asSequence()
        .map { name ->
            // Case-insensitive edit distance normalized to a similarity score in [0, 1]
            val distance = levenshtein.apply(targetName.lowercase(), name.lowercase())
            val maxLen = maxOf(targetName.length, name.length)
            // For example, "userId" against "user_id" has distance 1 and maxLen 7, which gives
            // about 0.857. If both names are empty, the result is NaN and fails the filter.
            val similarity = 1.0 - (distance.toDouble() / maxLen)
            name to similarity
        }
        .filter { it.second > 0.3 }
        .sortedByDescending { it.second }
        .take(maxSuggestions)
        .map { it.first }
        .toList()
}

/**
 * `simpleName` is null for anonymous classes, so the qualified name or `toString` is used instead.
 */
fun getTypeName(type: KClass<*>): String = type.simpleName ?: type.qualifiedName ?: type.toString()

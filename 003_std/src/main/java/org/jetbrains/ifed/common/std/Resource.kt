/*
 * Loads a classpath resource as text, failing when it is absent.
 */
package org.jetbrains.ifed.common.std

fun <T : Any> T.resource(path: String): String =
    javaClass.classLoader.getResourceAsStream(path)?.bufferedReader()?.use { it.readText() }
        ?: error("Template not found: $path")

package org.jetbrains.ifed.engine.kotlin

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import kotlinx.io.bytestring.ByteString
import org.jetbrains.ifed.engine.kotlin.plan.Model

/**
 * The compiled classes of the test plan (package plan) packed as JAR bytes.
 */
val planJar: ByteString by lazy {
    val files = File(Model::class.java.getResource("")!!.toURI()).listFiles()!!
    ByteString(jarOf(files.associate { "org/jetbrains/ifed/engine/kotlin/plan/${it.name}" to it.readBytes() }))
}

/**
 * JAR bytes with the given entries, in their order.
 */
fun jarOf(entries: Map<String, ByteArray>): ByteArray {
    val bytes = ByteArrayOutputStream()
    JarOutputStream(bytes).use { jar ->
        entries.forEach { (name, data) ->
            jar.putNextEntry(JarEntry(name))
            jar.write(data)
        }
    }
    return bytes.toByteArray()
}

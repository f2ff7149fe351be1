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
    val bytes = ByteArrayOutputStream()
    JarOutputStream(bytes).use { jar ->
        File(Model::class.java.getResource("")!!.toURI()).listFiles()!!.forEach {
            jar.putNextEntry(JarEntry("org/jetbrains/ifed/engine/kotlin/plan/${it.name}"))
            jar.write(it.readBytes())
        }
    }
    ByteString(bytes.toByteArray())
}

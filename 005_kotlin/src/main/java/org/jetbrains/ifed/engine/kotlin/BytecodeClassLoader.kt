package org.jetbrains.ifed.engine.kotlin

import java.io.ByteArrayInputStream
import java.util.jar.JarInputStream

class BytecodeClassLoader(parent: ClassLoader? = null) : ClassLoader(parent) {
    private val loadedClasses = mutableMapOf<String, Class<*>>()
    private val pendingClasses = mutableMapOf<String, ByteArray>()

    fun loadClassesFromJar(jarBytes: ByteArray): Map<String, Class<*>> {
        val classNames = mutableListOf<String>()

        JarInputStream(ByteArrayInputStream(jarBytes)).use { jis ->
            var entry = jis.nextJarEntry
            while (entry != null) {
                if (entry.name.endsWith(".class")) {
                    // Entry path to binary name, e.g. "a/b/C.class" becomes "a.b.C".
                    val className = entry.name.removeSuffix(".class").replace('/', '.')
                    val classBytes = jis.readBytes()
                    // Reuses an already defined class: defining the same name twice in one loader
                    // throws LinkageError.
                    if (className !in loadedClasses) pendingClasses[className] = classBytes
                    classNames += className
                }
                entry = jis.nextJarEntry
            }
        }
        // Classes are defined once every entry is read, so that findClass also finds a supertype
        // whose entry comes later in the jar.
        return classNames.associateWith { findClass(it) }
    }

    override fun findClass(name: String): Class<*> {
        // A class read from a jar is defined on first use. Fallback throws ClassNotFoundException
        // for other names.
        return loadedClasses[name]
            ?: pendingClasses.remove(name)?.let { bytes ->
                defineClass(name, bytes, 0, bytes.size).also { loadedClasses[name] = it }
            }
            ?: super.findClass(name)
    }
}

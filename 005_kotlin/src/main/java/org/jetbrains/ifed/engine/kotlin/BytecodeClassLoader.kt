package org.jetbrains.ifed.engine.kotlin

import java.io.ByteArrayInputStream
import java.util.jar.JarInputStream

class BytecodeClassLoader(parent: ClassLoader? = null) : ClassLoader(parent) {
    private val loadedClasses = mutableMapOf<String, Class<*>>()

    fun loadClassesFromJar(jarBytes: ByteArray): Map<String, Class<*>> {
        val result = mutableMapOf<String, Class<*>>()

        JarInputStream(ByteArrayInputStream(jarBytes)).use { jis ->
            var entry = jis.nextJarEntry
            while (entry != null) {
                if (entry.name.endsWith(".class")) {
                    // Entry path to binary name, e.g. "a/b/C.class" becomes "a.b.C".
                    val className = entry.name.removeSuffix(".class").replace('/', '.')
                    val classBytes = jis.readBytes()
                    // Reuses an already defined class: defining the same name twice in one loader
                    // throws LinkageError.
                    val clazz = loadedClasses.getOrPut(className) { defineClass(className, classBytes, 0, classBytes.size) }
                    result[className] = clazz
                }
                entry = jis.nextJarEntry
            }
        }
        return result
    }

    override fun findClass(name: String): Class<*> {
        // Fallback throws ClassNotFoundException for names not defined from a jar.
        return loadedClasses[name] ?: super.findClass(name)
    }
}

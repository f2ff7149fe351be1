/*
 * Tests ParsedPlan and BytecodeClassLoader on the test plan's JAR bytes: rejecting input that is
 * not a JAR, listing datasets and functions, rendering server state, running test() with
 * simulation output, and defining classes from a JAR whatever the entry order.
 */
package org.jetbrains.ifed.engine.kotlin

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.lang.reflect.InvocationTargetException
import kotlinx.coroutines.runBlocking
import kotlinx.io.bytestring.ByteString
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertSame

class ParsedPlanTest {

    @Test
    fun `rejects bytes that are not a JAR`() {
        assertFailsWith<IllegalArgumentException> { ParsedPlan(ByteString("plan".toByteArray())) }
    }

    @Test
    fun `reads the plan's functions`() {
        val plan = ParsedPlan(planJar)
        assertEquals(listOf("rows"), plan.getDatasetNames())
        val unknown = assertFailsWith<IllegalArgumentException> { plan.getFunction("train") }.message!!
        assertContains(unknown, "org.jetbrains.ifed.engine.kotlin.plan.Row")
        assertContains(unknown, "org.jetbrains.ifed.engine.kotlin.plan.PlanKt.federate")
        // The raw bytes 0x0a and 0xff are expected back as lowercase hex text, 0aff.
        assertEquals("0aff", plan.serverState(byteArrayOf(0x0a, 0xff.toByte())))
    }

    @Test
    fun `test runs the plan's test, printed in simulation mode`() {
        System.setProperty("SIMULATION_MODE", "true")
        // The property is cleared right after construction, so ParsedPlan must pick up simulation
        // mode while it is being built.
        val plan = try { ParsedPlan(planJar) } finally { System.clearProperty("SIMULATION_MODE") }
        val out = ByteArrayOutputStream()
        val stdout = System.out
        System.setOut(PrintStream(out))
        val result = try { runBlocking { plan.test() } } finally { System.setOut(stdout) }
        // The plan's test folds Row(2) and Row(4, 2) into the sum 2 + 8 = 10.
        assertEquals(10L, result)
        assertContains(out.toString(), "test()...")
        assertContains(out.toString(), "test => 10")
    }

    @Test
    fun `class loader defines each class once and finds only its own`() {
        val loader = BytecodeClassLoader()
        val classes = loader.loadClassesFromJar(planJar.toByteArray())
        // Loading the same bytes again must give an equal map, so classes already defined are not
        // defined twice.
        assertEquals(classes, loader.loadClassesFromJar(planJar.toByteArray()))
        // findClass is protected, so the test reaches it by reflection and unwraps
        // InvocationTargetException to see its errors.
        val findClass = BytecodeClassLoader::class.java.getDeclaredMethod("findClass", String::class.java)
        findClass.isAccessible = true
        val row = "org.jetbrains.ifed.engine.kotlin.plan.Row"
        assertSame(classes.getValue(row), findClass.invoke(loader, row))
        assertSame(loader, classes.getValue(row).classLoader)
        val other = assertFailsWith<InvocationTargetException> { findClass.invoke(loader, "$row.Other") }
        assertIs<ClassNotFoundException>(other.cause)
    }

    open class Base
    class Derived : Base()

    @Test
    fun `class loader defines a class whose supertype comes later in the JAR`() {
        /**
         * associate keeps insertion order, so jarOf writes Derived before its supertype Base.
         */
        val entries = listOf(Derived::class.java, Base::class.java).associate {
            val name = it.name.replace('.', '/') + ".class"
            name to it.classLoader.getResourceAsStream(name)!!.readBytes()
        }
        val classes = BytecodeClassLoader().loadClassesFromJar(jarOf(entries))
        /**
         * Derived's superclass must be the Base defined from the JAR, not the copy on the test
         * classpath.
         */
        assertSame(classes.getValue(Base::class.java.name), classes.getValue(Derived::class.java.name).superclass)
    }
}

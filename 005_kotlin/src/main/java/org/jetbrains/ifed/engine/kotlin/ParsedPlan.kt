package org.jetbrains.ifed.engine.kotlin

import java.lang.reflect.Modifier
import kotlin.reflect.KFunction
import kotlin.reflect.full.callSuspend
import kotlin.reflect.jvm.kotlinFunction
import kotlinx.io.bytestring.ByteString
import kotlinx.serialization.protobuf.ProtoBuf

/**
 * Orchestrates parsing of Kotlin plan bytecode and provides access to plan elements.
 * This is the central class that manages the lifecycle of a loaded federated learning plan.
 *
 * @param plan Compiled Kotlin bytecode as a ByteString (must be a valid JAR file)
 */
class ParsedPlan(
    plan: ByteString,
){
    private val classLoader = BytecodeClassLoader(this::class.java.classLoader)
    private val classes: Map<String, Class<*>>
    private val simulationMode = System.getProperty("SIMULATION_MODE")?.toBoolean() ?: false

    init {
        val bytes = plan.toByteArray()
        // A JAR is a ZIP archive, and ZIP data begins with "PK"; input shorter than two bytes is
        // rejected too.
        classes = if (bytes.size >= 2 && bytes[0] == PK_BYTE1 && bytes[1] == PK_BYTE2) {
            classLoader.loadClassesFromJar(bytes)
        } else {
            throw IllegalArgumentException("Plan must be a JAR file (detected invalid format)")
        }
    }

    /**
     * Get a function by name from the compiled plan.
     *
     * @param name Function name to retrieve (e.g., "init", "prepare", "federate")
     * @return KFunction reference
     * @throws IllegalArgumentException if function not found
     */
    fun getFunction(name: String): KFunction<*> {
        // Returns the first static method with this name that has a Kotlin view, so overloads or
        // the same name in several classes resolve by iteration order. Methods whose
        // kotlinFunction is null, such as synthetic ones, are skipped.
        for ((_, clazz) in classes) {
            val javaFunc = try {
                clazz.declaredMethods.find {
                    it.name == name && Modifier.isStatic(it.modifiers)
                }
            } catch (e: SecurityException) {
                null
            }

            if (javaFunc != null) {
                val ktFunc = javaFunc.kotlinFunction
                if (ktFunc != null) {
                    return ktFunc
                }
            }
        }

        val allFreeFunctions = classes.flatMap { (className, clazz) ->
            try {
                clazz.declaredMethods
                    .filter { Modifier.isStatic(it.modifiers) }
                    .map { "$className.${it.name}" }
            } catch (e: SecurityException) {
                emptyList()
            }
        }

        throw IllegalArgumentException(
            "Function '$name' not found in plan. Available classes: ${classes.keys}\n" +
            "Available top-level functions: ${allFreeFunctions}"
        )
    }

    suspend fun init() = call("init", emptyArray())

    suspend fun prepare(serverState: Any?) =
        call("prepare", arrayOf(serverState)) as? Pair<*, *>
            ?: throw IllegalStateException("prepare() must return a Pair")

    suspend fun aggregate(agentStates: Sequence<*>) = call("aggregate", arrayOf(agentStates))

    suspend fun finalize(aggregatedState: Any?, interState: Any?) =
        call("finalize", arrayOf(aggregatedState, interState))

    suspend fun federate(state: Any?, vararg datasets: Any) =
        call("federate", arrayOf(state, *datasets))

    suspend fun test() = call("test", emptyArray())

    /**
     * Get the names of dataset parameters for the federate function.
     * This extracts parameter names from the federate function signature,
     * skipping the first parameter (state).
     *
     * @return List of dataset parameter names (e.g., ["data1", "data2"])
     */
    fun getDatasetNames(): List<String> {
        val federateFunc = getFunction("federate")
        // Skip first parameter (state) and get dataset parameters
        return federateFunc.parameters
            .drop(1)  // Skip the state parameter
            .map { it.name ?: "data" }  // Get parameter name or default
    }

    /**
     * Try to deserialize server state bytes using the init() return type.
     * Falls back to hex string if deserialization fails or init() is not available.
     *
     * @param bytes Server state bytes
     * @return String representation of the server state
     */
    fun serverState(bytes: ByteArray): String {
        return try {
            val initFunc = getFunction("init")
            val returnType = initFunc.returnType
            
            // Create a serializer for the return type
            val serializer = createSerializer<Any?>(returnType)
            
            // Deserialize and use toString() for the actual object
            val state = ProtoBuf.decodeFromByteArray(serializer, bytes)
            state.toString()
        } catch (e: Exception) {
            // Any failure, including a missing init, yields lowercase hex, e.g. bytes 0x0A, 0xFF
            // give "0aff".
            bytes.joinToString("") { "%02x".format(it) }
        }
    }

    private suspend fun call(functionName: String, args: Array<Any?>): Any? {
        val function = getFunction(functionName)
        // Shortens the log prefix, e.g. thread id 123456 prints as #3456.
        val tid = Thread.currentThread().id % 10000
        // The message is a lambda so arguments are only formatted in simulation mode; sequences
        // are listed so their elements show instead of the object.
        tryPrint(functionName, tid) {
            "(${args.map { if (it is Sequence<*>) it.toList() else it }.joinToString(", ")})..."
        }

        // A suspend function needs a continuation, so it must go through callSuspend rather than
        // call.
        val result = if (function.isSuspend) {
            function.callSuspend(*args)
        } else {
            function.call(*args)
        }

        tryPrint(functionName, tid) { " => $result" }
        return result
    }

    private fun tryPrint(functionName: String, threadId: Long, message: () -> String) {
        if (simulationMode) {
            println("#$threadId $functionName${message()}")
        }
    }

    companion object {
        private const val PK_BYTE1: Byte = 'P'.code.toByte()
        private const val PK_BYTE2: Byte = 'K'.code.toByte()
    }
}

/*
 * Runs one federation step for a compiled plan. The plan's `federate` function sets the flow. Its
 * first parameter's type decodes the protobuf input file into the state. Each later parameter is
 * filled from the dataset of the same name, with every record turned into an instance of the
 * parameter's element class through its primary constructor. The plan's result is then encoded
 * with the state serializer and written to the output file. `makeStructField` checks each
 * constructor parameter against a record's fields.
 */
package org.jetbrains.ifed.engine.kotlin

import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.full.primaryConstructor
import kotlinx.serialization.protobuf.ProtoBuf
import org.jetbrains.ifed.dataset.api.DatasetRecord
import org.jetbrains.ifed.engine.api.AgentEngine
import org.jetbrains.ifed.engine.api.FederateContext

class KotlinAgentEngine : AgentEngine {

    override suspend fun federate(ctx: FederateContext) {
        val planLoader = ParsedPlan(ctx.plan)
        val federateFn = planLoader.getFunction("federate")
        // The same serializer decodes the input and encodes the result, so `federate` must return
        // a value of its state parameter's type.
        val stateArg = federateFn.parameters.first()
        val stateSerializer = createSerializer<Any?>(stateArg.type)
        val state = ProtoBuf.decodeFromByteArray(stateSerializer, ctx.input.toFile().readBytes())
        val args = federateFn.parameters.drop(1).map { kParam ->
            val argName = kParam.name ?: throw IllegalArgumentException("Dataset arg has no name")
            val dataset = ctx.getDataset(argName)
            // The dataset parameter must be generic, and its first type argument is the record
            // class. A star projection has no type and throws here.
            val datasetRecordType = kParam.type.arguments.first().type ?: throw IllegalArgumentException("Cannot determine element type for parameter ${kParam.name}")
            val datasetRecordClazz = datasetRecordType.classifier as KClass<*>
            val datasetRecordName = getTypeName(datasetRecordClazz)
            val datasetRecordCtor = datasetRecordClazz.primaryConstructor ?: throw IllegalArgumentException("$datasetRecordName has no constructor")
            // Parameters that `makeStructField` returns null for are left out of the map, so
            // `callBy` falls back to the constructor's default values.
            dataset.map { record ->
                val formatedRecord = datasetRecordCtor.parameters.mapNotNull { param ->
                    makeStructField(datasetRecordClazz, param, record)?.let { param to it }
                }.toMap()
                datasetRecordCtor.callBy(formatedRecord)
            }
        }.toTypedArray()
        // Arguments follow the state in declaration order, matching the order of
        // `federateFn.parameters`.
        val result = planLoader.federate(state, *args) ?: throw IllegalStateException("federate() returned null")
        ctx.output.toFile().writeBytes(ProtoBuf.encodeToByteArray(stateSerializer, result))
    }

    private fun makeStructField(targetStruct: KClass<*>, targetField: KParameter, source: DatasetRecord): Any? {
        val structName = targetStruct.simpleName
        val targetName = targetField.name ?: throw IllegalArgumentException("Cannot get a name for some $structName field")
        // A key that maps to null is treated the same as a missing key.
        val sourceValue = source.fields[targetName]
        if (sourceValue == null) {
            if (targetField.isOptional) {
                return null
            }
            // For example, a missing `userId` with a field named `user_id` available gives the
            // message "Maybe: 'user_id'?".
            val suggestions = findSimilar(targetName, source.fields.keys).joinToString { "'$it'" }
            throw IllegalArgumentException("$structName.$targetName is not in dataset. Maybe: $suggestions?")
        }
        val targetType = getTypeName(targetField.type.classifier as KClass<*>)
        val sourceType = sourceValue::class
        // Only the classifier is compared, so generic type arguments of the value are not checked.
        if (!isTypeCompatible(sourceValue, targetField.type)) {
            val sourceTypeName = getTypeName(sourceType)
            throw IllegalArgumentException("$structName.$targetName is $sourceTypeName, not $targetType!")
        }
        return sourceValue
    }
}

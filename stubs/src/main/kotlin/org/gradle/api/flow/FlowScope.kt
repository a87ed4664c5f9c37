// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.flow

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import org.gradle.api.Action
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property

/**
 * Registers flow actions. The parameters object is made at registration (one Property or
 * ListProperty per getter of the parameters interface) and configured at once; the action
 * (a generated subclass when it is abstract) runs with it at build end.
 */
class FlowScope internal constructor(private val objects: ObjectFactory) {
    internal val registered = mutableListOf<Pair<Class<out FlowAction<*>>, FlowParameters>>()

    fun <P : FlowParameters> always(action: Class<out FlowAction<P>>, configure: Action<in FlowActionSpec<P>>) {
        @Suppress("UNCHECKED_CAST")
        val parameters = newParameters(parametersType(action) as Class<P>)
        configure.execute(FlowActionSpec(parameters))
        registered += action to parameters
    }

    /** Runs each registered action in order; returns the failures. */
    internal fun runActions(): List<Throwable> = registered.mapNotNull { (type, parameters) ->
        runCatching {
            @Suppress("UNCHECKED_CAST")
            (objects.newInstance(type) as FlowAction<FlowParameters>).execute(parameters)
        }.exceptionOrNull()
    }

    private fun parametersType(action: Class<*>): Class<*> =
        findParameters(action) ?: throw IllegalArgumentException("Cannot tell the parameters type of flow action ${action.name}.")

    private fun findParameters(type: Type?): Class<*>? = when (type) {
        is ParameterizedType ->
            if (type.rawType == FlowAction::class.java) type.actualTypeArguments[0] as? Class<*> else findParameters(type.rawType)
        is Class<*> -> (type.genericInterfaces.asList() + type.genericSuperclass).firstNotNullOfOrNull { findParameters(it) }
        else -> null
    }

    private fun <P : FlowParameters> newParameters(type: Class<P>): P {
        require(type.isInterface) { "Flow action parameters type ${type.name} must be an interface." }
        val values = HashMap<String, Any>()
        return type.cast(
            Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { proxy, method, args ->
                when {
                    method.name == "toString" && method.parameterCount == 0 -> "${type.simpleName} parameters"
                    method.name == "hashCode" && method.parameterCount == 0 -> System.identityHashCode(proxy)
                    method.name == "equals" && method.parameterCount == 1 -> proxy === args[0]
                    // Only Property and ListProperty getters are served; any other getter throws,
                    // unlike Gradle's managed parameters, which also support types such as
                    // SetProperty, MapProperty and file properties.
                    method.parameterCount == 0 && method.returnType == Property::class.java ->
                        values.getOrPut(method.name) { Property<Any>("property '${propertyName(method.name)}'") }
                    method.parameterCount == 0 && method.returnType == ListProperty::class.java ->
                        values.getOrPut(method.name) { ListProperty<Any>("property '${propertyName(method.name)}'") }
                    else -> throw UnsupportedOperationException("${type.name}.${method.name} is not a property getter.")
                }
            },
        )
    }

    private fun propertyName(getter: String): String = getter.removePrefix("get").replaceFirstChar { it.lowercaseChar() }
}

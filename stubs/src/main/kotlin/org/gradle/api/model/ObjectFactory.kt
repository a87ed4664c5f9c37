// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.model

import java.io.File
import java.lang.invoke.MethodHandles
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier
import javax.inject.Inject
import net.bytebuddy.ByteBuddy
import net.bytebuddy.dynamic.loading.ClassLoadingStrategy
import net.bytebuddy.dynamic.scaffold.subclass.ConstructorStrategy
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.file.RegularFileProperty
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property

/**
 * Creates objects and properties. newInstance calls the type's @Inject constructor (or its no-arg
 * one), giving each parameter whose type is a service (ObjectFactory, Problems) that service and
 * the others the given parameters in order; an abstract type is first given a generated subclass.
 */
class ObjectFactory internal constructor(
    private val baseDir: File,
    private val services: Map<Class<*>, Any>,
) {
    private val generated = HashMap<Class<*>, Class<*>>()

    fun <T : Any> newInstance(type: Class<out T>, vararg parameters: Any): T {
        val constructor = injectConstructor(type)
        val given = ArrayDeque(parameters.toList())
        val arguments = constructor.parameterTypes.map { parameterType ->
            services[parameterType] ?: given.removeFirstOrNull()?.also {
                require(parameterType.kotlin.javaObjectType.isInstance(it)) {
                    "Could not create an instance of type ${type.name}: $it is not a ${parameterType.name}."
                }
            } ?: throw IllegalArgumentException(
                "Could not create an instance of type ${type.name}: no value given for its ${parameterType.name} parameter.",
            )
        }
        require(given.isEmpty()) { "Could not create an instance of type ${type.name}: too many parameters given." }
        val concrete = concreteClass(type).getDeclaredConstructor(*constructor.parameterTypes)
        concrete.isAccessible = true
        try {
            @Suppress("UNCHECKED_CAST")
            return concrete.newInstance(*arguments.toTypedArray()) as T
        } catch (e: InvocationTargetException) {
            throw IllegalStateException("Could not create an instance of type ${type.name}.", e.targetException)
        }
    }

    fun <T : Any> property(valueType: Class<T>): Property<T> = Property("this property (${valueType.simpleName})")

    fun <T : Any> listProperty(elementType: Class<T>): ListProperty<T> = ListProperty("this property (List<${elementType.simpleName}>)")

    fun fileCollection(): ConfigurableFileCollection = ConfigurableFileCollection(baseDir)

    fun fileProperty(): RegularFileProperty = RegularFileProperty(baseDir)

    private fun injectConstructor(type: Class<*>): Constructor<*> {
        val injected = type.declaredConstructors.filter { it.isAnnotationPresent(Inject::class.java) }
        require(injected.size <= 1) { "Class ${type.name} has more than one constructor annotated with @Inject." }
        return injected.firstOrNull()
            ?: type.declaredConstructors.firstOrNull { it.parameterCount == 0 }
            ?: throw IllegalArgumentException("Class ${type.name} has no constructor that is annotated with @Inject.")
    }

    private fun concreteClass(type: Class<*>): Class<*> =
        if (!Modifier.isAbstract(type.modifiers)) {
            type
        } else {
            generated.getOrPut(type) {
                // Gradle's generated subclass also implements abstract getters for managed
                // properties such as Property; this subclass overrides no methods and only
                // imitates the superclass constructors, so such getters get no implementation
                // here.
                ByteBuddy()
                    .subclass(type, ConstructorStrategy.Default.IMITATE_SUPER_CLASS_OPENING)
                    .make()
                    .load(type.classLoader, ClassLoadingStrategy.UsingLookup.of(MethodHandles.privateLookupIn(type, MethodHandles.lookup())))
                    .loaded
            }
        }
}

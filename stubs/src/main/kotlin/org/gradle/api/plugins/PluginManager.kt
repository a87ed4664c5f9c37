// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.plugins

import java.util.Properties
import org.gradle.api.Plugin
import org.gradle.api.model.ObjectFactory

/**
 * Applies plugins by id, as Gradle finds them: META-INF/gradle-plugins/<id>.properties on the
 * classpath names the plugin class (implementation-class=). A plugin is applied once.
 */
class PluginManager internal constructor(
    private val target: Any,
    private val objects: ObjectFactory,
    private val classLoader: ClassLoader,
) {
    internal val applied = LinkedHashMap<String, Class<*>>()

    fun apply(pluginId: String) {
        // This stub throws IllegalArgumentException here, where Gradle throws
        // UnknownPluginException.
        if (!tryApply(pluginId)) throw IllegalArgumentException("Plugin with id '$pluginId' not found.")
    }

    /** Applies the plugin with this id; false when no descriptor for it is on the classpath. */
    internal fun tryApply(pluginId: String): Boolean {
        if (pluginId in applied) return true
        val descriptor = classLoader.getResource("META-INF/gradle-plugins/$pluginId.properties") ?: return false
        val className = Properties().apply { descriptor.openStream().use { load(it) } }
            .getProperty("implementation-class")?.trim()
            ?: throw IllegalStateException("No implementation class specified for plugin '$pluginId' in $descriptor.")
        val type = Class.forName(className, true, classLoader)
        val alreadyApplied = type in applied.values
        applied[pluginId] = type
        if (alreadyApplied) return true
        try {
            require(Plugin::class.java.isAssignableFrom(type)) { "$className is not a Plugin." }
            @Suppress("UNCHECKED_CAST")
            (objects.newInstance(type) as Plugin<Any>).apply(target)
        } catch (e: Exception) {
            throw IllegalStateException("Failed to apply plugin '$pluginId'.", e)
        }
        return true
    }
}

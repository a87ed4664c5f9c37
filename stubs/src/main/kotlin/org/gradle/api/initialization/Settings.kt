// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.initialization

import java.io.File
import org.gradle.api.Action
import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.api.initialization.resolve.DependencyResolutionManagement
import org.gradle.api.invocation.Gradle
import org.gradle.api.model.ObjectFactory
import org.gradle.api.plugins.ExtensionContainer
import org.gradle.api.plugins.PluginManager
import org.gradle.api.provider.ProviderFactory
import org.gradle.plugin.management.PluginManagementSpec

/** The settings of a build rooted at rootDir (which is also settingsDir). */
class Settings internal constructor(
    val rootDir: File,
    val gradle: Gradle,
    val providers: ProviderFactory,
    objects: ObjectFactory,
    classLoader: ClassLoader,
    mavenLocal: File,
) {
    val settingsDir: File get() = rootDir
    val rootProject: ProjectDescriptor = ProjectDescriptor(":", rootDir.name)
    val pluginManager: PluginManager = PluginManager(this, objects, classLoader)
    val extensions: ExtensionContainer = ExtensionContainer()
    val pluginManagement: PluginManagementSpec = PluginManagementSpec(RepositoryHandler(rootDir, mavenLocal))
    val dependencyResolutionManagement: DependencyResolutionManagement =
        DependencyResolutionManagement(RepositoryHandler(rootDir, mavenLocal))

    internal val featurePreviews = LinkedHashSet<String>()
    internal val includedBuilds = mutableListOf<String>()
    internal val projects = linkedMapOf(":" to rootProject)

    /**
     * Any name is accepted and recorded, unlike Gradle, which throws for a feature name it does
     * not know.
     */
    fun enableFeaturePreview(name: String) {
        featurePreviews += name
    }

    fun pluginManagement(pluginManagementSpec: Action<in PluginManagementSpec>) {
        pluginManagementSpec.execute(pluginManagement)
    }

    fun dependencyResolutionManagement(dependencyResolutionConfiguration: Action<in DependencyResolutionManagement>) {
        dependencyResolutionConfiguration.execute(dependencyResolutionManagement)
    }

    /**
     * Only the argument's text is recorded, unlike Gradle, which resolves it against the settings
     * directory and adds it as a composite build.
     */
    fun includeBuild(rootProject: Any) {
        includedBuilds += rootProject.toString()
    }

    /** Adds each project and its parents; "a:b" and ":a:b" name the same project. */
    fun include(vararg projectPaths: String) {
        for (projectPath in projectPaths) {
            var path = ""
            for (name in segments(projectPath)) {
                path += ":$name"
                projects.getOrPut(path) { ProjectDescriptor(path, name) }
            }
        }
    }

    fun findProject(path: String): ProjectDescriptor? = projects[":" + segments(path).joinToString(":")]

    private fun segments(path: String) = path.split(':').filter { it.isNotEmpty() }
}

// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.plugin.use

/** The plugins {} block's receiver; the project only names the type (in generated accessors). */
class PluginDependenciesSpec internal constructor()

// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.initialization.dsl

/** A version catalog, imported from a dependency notation or a file collection holding one TOML file. */
class VersionCatalogBuilder internal constructor(val name: String) {
    internal var source: Any? = null

    fun from(dependencyNotation: Any) {
        check(source == null) { "In version catalog $name, you can only call the 'from' method a single time." }
        source = dependencyNotation
    }
}

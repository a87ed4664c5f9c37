package gradle.kotlin.dsl.plugins._8b687f88899332ce012ebe32daf12040

import org.gradle.api.Generated
import org.gradle.plugin.use.PluginDependenciesSpec

/**
 * Type-safe plugin accessors for plugins found in the 'org.gradle' plugin group.
 */
@Generated
class OrgGradlePluginGroup(internal val plugins: PluginDependenciesSpec) {
}

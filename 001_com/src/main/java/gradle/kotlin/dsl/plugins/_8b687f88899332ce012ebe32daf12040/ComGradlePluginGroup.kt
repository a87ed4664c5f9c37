package gradle.kotlin.dsl.plugins._8b687f88899332ce012ebe32daf12040

import org.gradle.api.Generated
import org.gradle.plugin.use.PluginDependenciesSpec

/**
 * Type-safe plugin accessors for plugins found in the 'com.gradle' plugin group.
 */
@Generated
class ComGradlePluginGroup(internal val plugins: PluginDependenciesSpec) {
}

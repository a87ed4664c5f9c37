package gradle.kotlin.dsl.plugins._536d50356fa9f625eec329ca08ea9f4f

import org.gradle.api.Generated
import org.gradle.plugin.use.PluginDependenciesSpec

/**
 * Type safe plugins
 */
@Generated
class ComPluginGroup(internal val plugins: PluginDependenciesSpec)

package com.ralnenex.gradle.bom.internal.resolution

import com.ralnenex.gradle.bom.internal.resolution.artifact.DefaultModelResolver
import java.io.File
import java.util.Properties
import org.apache.maven.model.Model
import org.apache.maven.model.building.DefaultModelBuilderFactory
import org.apache.maven.model.building.DefaultModelBuildingRequest
import org.apache.maven.model.building.ModelBuildingRequest

/**
 * Builds the effective Maven model of a POM: parents and imported BOMs are fetched through the
 * fetcher and properties are interpolated.
 */
internal class EffectiveModelBuilder(
    private val fetcher: ArtifactFetcher,
    private val systemProperties: Properties,
) {
    /**
     * Each call makes a new model builder. Minimal validation runs only the least strict Maven
     * checks, and the system properties feed ${...} interpolation. A model that cannot be built
     * makes build() throw instead of returning.
     */
    fun resolve(pomFile: File): Model =
        DefaultModelBuilderFactory()
            .newInstance()
            .build(
                DefaultModelBuildingRequest()
                    .setModelResolver(DefaultModelResolver(fetcher, emptyList()))
                    .setPomFile(pomFile)
                    .setValidationLevel(ModelBuildingRequest.VALIDATION_LEVEL_MINIMAL)
                    .setSystemProperties(systemProperties)
                    // Plugin processing isn't needed to build the BOM model, so disable it.
                    .setProcessPlugins(false),
            )
            .effectiveModel
}

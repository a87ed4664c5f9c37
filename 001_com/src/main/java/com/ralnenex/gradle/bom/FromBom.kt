/*
 * Builds a version catalog from a BOM inside settings. The caller's block is applied to a new
 * FromBomConfiguration, and its values go into a BomCatalogRequest. That request also carries the
 * BOM's coordinates and Gradle's refresh-dependencies flag, and it goes to the installer of the
 * settings' bomCatalogRuntime. The install result then passes to a GradleBomCatalogRegistrar,
 * which registers it under the builder's name. The registrar is given the summary level, a
 * post-build message holder and a problem reporter.
 */
package com.ralnenex.gradle.bom

import com.ralnenex.gradle.bom.internal.application.BomCatalogOptions
import com.ralnenex.gradle.bom.internal.application.BomCatalogRequest
import com.ralnenex.gradle.bom.internal.extension.objectFactory
import com.ralnenex.gradle.bom.internal.gradle.GradleBomCatalogRegistrar
import com.ralnenex.gradle.bom.internal.gradle.GradleCatalogProblemReporter
import com.ralnenex.gradle.bom.internal.gradle.bomCatalogRuntime
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.model.BillOfMaterials
import org.gradle.api.initialization.Settings
import org.gradle.api.initialization.dsl.VersionCatalogBuilder

/**
 * Turns [bom] into this version catalog: the BOM is resolved, its managed dependencies become
 * catalog entries, and the generated TOML under the Gradle user home is handed to the builder.
 */
fun VersionCatalogBuilder.from(
    bom: BillOfMaterials,
    settings: Settings,
    configure: FromBomConfiguration.() -> Unit,
) {
    val objects = settings.objectFactory
    // configure runs before any property is read below, so includeVersions, summaryLevel and
    // dependencyOverrides must hold a value by then, as get() fails otherwise. generationIdentity
    // may stay unset and becomes null.
    val configuration = objects.newInstance(FromBomConfiguration::class.java).apply(configure)
    val coordinates = bom.dependency()
    val request = BomCatalogRequest(
        catalogName = name,
        coordinates = coordinates,
        bom = bom,
        refreshDependencies = settings.gradle.startParameter.isRefreshDependencies,
        options = BomCatalogOptions(
            includeVersions = configuration.includeVersions.get(),
            summaryLevel = configuration.summaryLevel.get(),
            dependencyOverrides = configuration.dependencyOverrides.get(),
            generationIdentity = configuration.generationIdentity.orNull,
        ),
    )
    val result = settings.bomCatalogRuntime().installer.install(request)
    GradleBomCatalogRegistrar(
        settings = settings,
        builder = this,
        summaryLevel = request.options.summaryLevel,
        coordinates = coordinates,
        postBuildMessages = objects.newInstance(PostBuildMessages::class.java),
        problemReporter = objects.newInstance(GradleCatalogProblemReporter::class.java),
    ).register(name, result)
}

/*
 * Assembles the resolution and catalog objects for one BOM artifact from a Gradle Settings object.
 * create collects the repositories declared on settings and opens an Aether session. It builds a
 * fetcher and an effective-model builder from them and hands the model builder to a
 * VersionCatalogGenerator, which a VersionCatalogHandler pairs with a writer. The same artifact,
 * configuration and PostBuildMessages go to the generator, the handler and the default writer, so
 * they all report into one messages object. The writer parameter defaults to createWriter, so a
 * caller can pass its own writer instead.
 */
package com.ralnenex.gradle.bom.internal.catalog

import com.ralnenex.gradle.bom.FromBomConfiguration
import com.ralnenex.gradle.bom.internal.model.wildcardMatcher
import com.ralnenex.gradle.bom.internal.objects.PostBuildMessages
import com.ralnenex.gradle.bom.internal.repository.SettingsRepositoryCollector
import com.ralnenex.gradle.bom.internal.resolution.AetherSessionFactory
import com.ralnenex.gradle.bom.internal.resolution.Artifact
import com.ralnenex.gradle.bom.internal.resolution.DefaultArtifactFetcher
import com.ralnenex.gradle.bom.internal.resolution.EffectiveModelBuilder
import org.gradle.api.initialization.Settings

/**
 * Wires up the default [VersionCatalogHandler] stack for a single settings-evaluation.
 */
internal object BomCatalogFactory {
    /**
     * Build the [VersionCatalogWriter] for [artifact], reporting through [postBuildMessages].
     */
    fun createWriter(
        artifact: Artifact,
        fromBomConfiguration: FromBomConfiguration,
        postBuildMessages: PostBuildMessages,
        settings: Settings,
    ): VersionCatalogWriter =
        VersionCatalogWriter(
            artifact = artifact,
            fromBomConfiguration = fromBomConfiguration,
            postBuildMessages = postBuildMessages,
            settings = settings,
        )

    /**
     * Build a [VersionCatalogHandler] configured against the Aether-backed
     * [com.ralnenex.gradle.bom.internal.resolution.EffectiveModelBuilder], using repositories declared
     * on [settings] rather than any project.
     */
    fun create(
        artifact: Artifact,
        fromBomConfiguration: FromBomConfiguration,
        postBuildMessages: PostBuildMessages,
        settings: Settings,
        dependencyMatcher: (String, String) -> Boolean = wildcardMatcher,
        writer: VersionCatalogWriter =
            createWriter(artifact, fromBomConfiguration, postBuildMessages, settings),
    ): VersionCatalogHandler {
        // The fetcher searches only these settings-level repositories, so a repository declared in
        // a project is not consulted.
        val repositories = SettingsRepositoryCollector.collect(settings)
        // Both the repository system and its session are taken from this one object, so the
        // fetcher pairs a system with its own session.
        val bomSession = AetherSessionFactory.forSettings(settings)
        val fetcher =
            DefaultArtifactFetcher(
                repositorySystem = bomSession.repositorySystem,
                session = bomSession.repositorySystemSession,
                repositories = repositories,
            )
        // The generator sees only this model builder, never the fetcher or repositories, so
        // resolution details stay inside it.
        val modelBuilder = EffectiveModelBuilder(settings, fetcher)
        // dependencyMatcher reaches only the generator, where it is checked against override
        // patterns; by default it is wildcardMatcher.
        return VersionCatalogHandler(
            artifact = artifact,
            fromBomConfiguration = fromBomConfiguration,
            postBuildMessages = postBuildMessages,
            catalogGenerator =
                VersionCatalogGenerator(
                    artifact = artifact,
                    modelBuilder = modelBuilder,
                    fromBomConfiguration = fromBomConfiguration,
                    postBuildMessages = postBuildMessages,
                    dependencyMatcher = dependencyMatcher,
                ),
            writer = writer,
        )
    }
}

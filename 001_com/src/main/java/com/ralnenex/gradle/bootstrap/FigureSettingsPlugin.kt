/*
 * Configures a Gradle settings build: it sets the plugin and dependency repositories and includes
 * a local build-logic build when one exists. It then reads the Figure settings plugin version from
 * settings.gradle.kts and the project's libs.versions.toml, and turns them into extra version
 * catalogs. Develocity build scans are set up to publish only from CI builds or from builds that
 * failed, and modules are added automatically once the settings script has been evaluated.
 */
package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bom.from
import com.ralnenex.gradle.bom.model.BillOfMaterials
import com.ralnenex.gradle.bom.model.Catalog
import com.ralnenex.gradle.bom.model.VersionCatalog
import com.ralnenex.gradle.bootstrap.internal.autoIncludeModules
import com.ralnenex.gradle.bootstrap.internal.findVersionCatalogsToAutomate
import com.ralnenex.gradle.bootstrap.internal.getFigureGradlePluginCatalog
import com.gradle.develocity.agent.gradle.DevelocityConfiguration
import org.gradle.api.Plugin
import org.gradle.api.initialization.Settings
import org.gradle.api.initialization.resolve.RepositoriesMode
import org.gradle.api.logging.Logger
import org.gradle.api.logging.Logging
import org.gradle.kotlin.dsl.assign

public class FigureSettingsPlugin : Plugin<Settings> {
  @OptIn(FigureGradle::class)
  override fun apply(settings: Settings) {
    // Lets build scripts refer to subprojects through generated typed accessors instead of path
    // strings.
    settings.enableFeaturePreview("TYPESAFE_PROJECT_ACCESSORS")

    settings.pluginManagement {
      repositories {
        mavenLocal()
        figureRepository("mirror")
        figureRepository("figure")
      }

      // This include inside pluginManagement lets the build-logic build supply plugins by id to
      // the settings and project builds.
      if (settings.rootDir.resolve("build-logic").exists()) {
        includeBuild("build-logic")
        log.info("Including build-logic in pluginManagement block")
      }
    }

    // The second include, outside pluginManagement, adds build-logic as a regular composite build,
    // so its libraries can also be used as dependencies.
    if (settings.rootDir.resolve("build-logic").exists()) {
      settings.includeBuild("build-logic")
      log.info("Including build-logic outside of pluginManagement block")
    }

    /*
     * Find the Figure settings plugin for inclusion later.
     */
    val figureSettingsPluginVersion: String? =
      settings.settingsDir.resolve("settings.gradle.kts")
        .takeIf { it.exists() }
        ?.readLines()
        ?.firstOrNull { line -> figureSettingsPluginRegex.matches(line.trim()) }
        ?.substringAfter(delimiter = "version")
        ?.replace("//.*".toRegex(), replacement = "")
        ?.replace("[\"()]".toRegex(), replacement = "")
        ?.trim()

    /*
     * Grab the version catalog content so we can sift through it later.
     */
    val versionCatalogContent: String? =
      listOf("gradle/libs.versions.toml", "../gradle/libs.versions.toml")
        .map { settings.rootDir.resolve(it) }
        .filter { it.exists() }
        .firstNotNullOfOrNull { it.readText() }

    val catalogsToAutomate: Map<AccessorName, Catalog> =
      versionCatalogContent?.findVersionCatalogsToAutomate() ?: emptyMap()

    settings.dependencyResolutionManagement {
      // With PREFER_SETTINGS, the repositories declared here are used, and any repositories
      // declared in project build scripts are ignored.
      repositoriesMode.set(RepositoriesMode.PREFER_SETTINGS)
      repositories {
        mavenLocal()
        figureRepository("mirror")
        figureRepository("figure")
        figureRepository("maven-releases")
      }

      // The map call is run only for its side effects; each accessor name becomes one new catalog
      // in versionCatalogs.
      catalogsToAutomate.map { (accessor, catalog) ->
        versionCatalogs.create(accessor).apply {
          val dependency = catalog.dependency()

          when (catalog) {
            is VersionCatalog -> from(dependency)

            is BillOfMaterials -> {
              // A bill of materials is turned into a catalog without its version entries, and its
              // dependency coordinates are rewritten using dependencyRewriteRules.
              from(catalog, settings) {
                includeVersions.set(false)
                dependencyOverrides.set(dependencyRewriteRules)
              }
            }
          }

          log.info(versionCatalogOutput(accessor, dependency))
        }
      }

      /*
       * Install the figure gradle settings plugin catalog, using the version
       * declared in settings.gradle.kts.
       */
      if (figureSettingsPluginVersion != null) {
        // This catalog is only created when a matching plugin line with a version was found in
        // settings.gradle.kts.
        val (accessor, dependency) = getFigureGradlePluginCatalog(figureSettingsPluginVersion)

        versionCatalogs.create(accessor).from(dependency)

        log.info(versionCatalogOutput(accessor, dependency))
      }
    }

    // A build counts as CI whenever the GITHUB_ACTIONS variable is set, whatever its value.
    val isCi = settings.providers.environmentVariable("GITHUB_ACTIONS").isPresent

    settings.pluginManager.apply("com.gradle.develocity")

    settings.extensions.configure<DevelocityConfiguration>("develocity") {
      buildScan.apply {
        termsOfUseAgree.assign("yes")
        termsOfUseUrl.assign("https://gradle.com/terms-of-service")
        publishing.onlyIf {
          // Publish build scans from CI builds, or from local builds that failed.
          isCi || it.buildResult.failures.isNotEmpty()
        }
      }
    }

    // This is deferred until settings are evaluated, so that the auto-inclusion runs after
    // everything the settings script itself declares.
    settings.gradle.settingsEvaluated {
      autoIncludeModules(this)
    }
  }
}

public val log: Logger = Logging.getLogger("FigureSettingsPlugin")

/**
 * Builds the log message written after each catalog is created, for example "Creating version
 * catalog libs from g:a:1.0".
 */
public fun versionCatalogOutput(catalogName: String, dependency: String): String {
  return "Creating version catalog $catalogName from $dependency"
}

/**
 * Matches a trimmed settings line such as id("com.ralnenex.gradle") version "1.2.3"; apply adds
 * everything after "version", strips trailing // comments, quotes and parentheses, giving 1.2.3.
 */
public val figureSettingsPluginRegex: Regex = """^id\("com.ralnenex.gradle"\).*version.*""".toRegex()

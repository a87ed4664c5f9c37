/*
 * Tests which Maven repositories SettingsRepositoryCollector takes from settings that are built
 * reflectively in a temporary directory. Only repositories reached over http(s) come through, with
 * dependency resolution management's repositories first. A plugin repository whose name was
 * already taken is left out. Authentication is set only when both a username and a password are
 * given.
 */
package com.ralnenex.gradle.bom.internal.repository

import java.io.File
import java.nio.file.Path
import org.eclipse.aether.util.repository.AuthenticationBuilder
import org.gradle.StartParameter
import org.gradle.api.initialization.Settings
import org.gradle.api.invocation.Gradle
import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.ProviderFactory
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class SettingsRepositoryCollectorTest {
    @TempDir
    lateinit var dir: Path

    // The stand-in constructors are internal to the stubs module, so they are called reflectively.
    private inline fun <reified T> make(vararg args: Any): T =
        T::class.java.declaredConstructors.single { it.parameterCount == args.size }.newInstance(*args) as T

    private fun settings(): Settings {
        val root = dir.toFile()
        val objects = make<ObjectFactory>(root, emptyMap<Class<*>, Any>())
        val gradle = make<Gradle>(File(root, "home"), make<StartParameter>(false), emptyMap<Class<*>, Any>())
        return make(root, gradle, make<ProviderFactory>(emptyMap<String, String>(), emptyMap<String, String>()), objects, javaClass.classLoader, File(root, "m2"))
    }

    @Test
    fun collectsHttpRepositoriesPreferringDependencyResolution() {
        val settings = settings()
        settings.dependencyResolutionManagement.repositories.apply {
            // mavenLocal and the repository at a local directory are left out, as neither is
            // reached over HTTP.
            mavenLocal()
            // An upper-case FILE: URL is dropped too.
            maven { name = "files"; setUrl("FILE:/tmp/repo") }
            maven { name = "shared"; setUrl("https://drm.example/repo"); credentials.username = "u"; credentials.password = "p" }
            maven { name = "userOnly"; setUrl("https://user.example/repo"); credentials.username = "u" }
        }
        settings.pluginManagement.repositories.apply {
            // This has the same name as a dependency-resolution repository, so only the earlier
            // one is kept, with its URL and credentials.
            maven { name = "shared"; setUrl("https://plugins.example/shared") }
            maven { name = "plugins"; setUrl("https://plugins.example/repo"); credentials.password = "p" }
            maven { name = "local"; setUrl(dir.resolve("local")) }
        }
        val repos = SettingsRepositoryCollector.collect(settings)
        assertEquals(
            listOf("shared" to "https://drm.example/repo", "userOnly" to "https://user.example/repo", "plugins" to "https://plugins.example/repo"),
            repos.map { it.id to it.url },
        )
        // Only shared had both a username and a password, so only it gets authentication.
        assertEquals(AuthenticationBuilder().addUsername("u").addPassword("p").build(), repos[0].authentication)
        assertNull(repos[1].authentication)
        assertNull(repos[2].authentication)
    }
}

// Stand-in for Gradle's launcher, written for this project (see shared/standin.md); not Gradle's code.
@file:JvmName("Main")

package org.gradle.launcher

import java.io.File
import java.io.PrintStream
import kotlin.system.exitProcess
import org.gradle.StartParameter
import org.gradle.api.file.ConfigurableFileCollection
import org.gradle.api.flow.FlowScope
import org.gradle.api.initialization.Settings
import org.gradle.api.invocation.Gradle
import org.gradle.api.logging.LogLevel
import org.gradle.api.logging.LogOutput
import org.gradle.api.model.ObjectFactory
import org.gradle.api.problems.Problems
import org.gradle.api.provider.ProviderFactory

private const val USAGE =
    "Usage: gradle [-p DIR] [-g GRADLE_USER_HOME] [-Dname=value]... [--info|--debug] [--refresh-dependencies]"

fun main(args: Array<String>) {
    exitProcess(launch(args.toList(), System.getenv(), System.out))
}

private val runLock = Any()

/**
 * Runs one build's settings phase and build end, printing everything to [out]; returns the exit
 * code (0 when the build succeeded, 1 otherwise). Runs are one at a time and share no state.
 */
fun launch(args: List<String>, environment: Map<String, String>, out: PrintStream): Int = synchronized(runLock) {
    val options = try {
        Options.parse(args)
    } catch (e: IllegalArgumentException) {
        out.println(e.message)
        out.println(USAGE)
        return 1
    }
    val previousOut = LogOutput.out
    val previousLevel = LogOutput.level
    LogOutput.out = out
    LogOutput.level = options.logLevel
    try {
        Build(options, environment, out).run()
    } finally {
        LogOutput.out = previousOut
        LogOutput.level = previousLevel
        out.flush()
    }
}

internal class Options(
    val projectDir: String?,
    val gradleUserHome: String?,
    val systemProperties: Map<String, String>,
    val logLevel: LogLevel,
    val refreshDependencies: Boolean,
) {
    companion object {
        fun parse(args: List<String>): Options {
            var projectDir: String? = null
            var gradleUserHome: String? = null
            val systemProperties = LinkedHashMap<String, String>()
            var logLevel = LogLevel.LIFECYCLE
            var refreshDependencies = false
            val rest = args.iterator()
            fun value(option: String) =
                if (rest.hasNext()) rest.next() else throw IllegalArgumentException("No argument was provided for command-line option '$option'.")
            // Gradle's launcher reads any argument that is not an option as a task name, and it
            // knows many more options; here every other argument fails the parse, so a task name
            // ends the run with the usage text and exit code 1.
            for (arg in rest) {
                when {
                    arg == "-p" -> projectDir = value(arg)
                    arg == "-g" -> gradleUserHome = value(arg)
                    arg.startsWith("-D") && arg.length > 2 ->
                        systemProperties[arg.substring(2).substringBefore('=')] = arg.substringAfter('=', "")
                    arg == "--info" -> if (logLevel != LogLevel.DEBUG) logLevel = LogLevel.INFO
                    arg == "--debug" -> logLevel = LogLevel.DEBUG
                    arg == "--refresh-dependencies" -> refreshDependencies = true
                    else -> throw IllegalArgumentException("Unknown command-line argument '$arg'.")
                }
            }
            return Options(projectDir, gradleUserHome, systemProperties, logLevel, refreshDependencies)
        }
    }
}

private class Build(
    private val options: Options,
    private val environment: Map<String, String>,
    private val out: PrintStream,
) {
    private val failures = mutableListOf<Throwable>()

    fun run(): Int {
        var settings: Settings? = null
        attempt {
            val created = createSettings()
            settings = created
            evaluate(created)
        }
        settings?.let { finish(it) }
        return report()
    }

    private fun attempt(work: () -> Unit) {
        try {
            work()
        } catch (e: VirtualMachineError) {
            throw e
        } catch (e: Throwable) {
            failures += e
        }
    }

    /** 1. Settings for the project directory, with the user home, system properties and services. */
    private fun createSettings(): Settings {
        val rootDir = File(options.projectDir ?: ".").canonicalFile
        require(rootDir.isDirectory) { "The specified project directory '$rootDir' does not exist." }
        val jvmProperties = System.getProperties()
        val systemProperties = jvmProperties.stringPropertyNames().associateWith { jvmProperties.getProperty(it) } +
            options.systemProperties
        val userHome = systemProperties["user.home"] ?: "."
        val gradleUserHome = File(options.gradleUserHome ?: environment["GRADLE_USER_HOME"] ?: "$userHome/.gradle").absoluteFile
        val mavenLocal = File(systemProperties["maven.repo.local"] ?: "$userHome/.m2/repository").absoluteFile

        val services = HashMap<Class<*>, Any>()
        val objects = ObjectFactory(rootDir, services)
        val providers = ProviderFactory(environment, systemProperties)
        services[ObjectFactory::class.java] = objects
        services[ProviderFactory::class.java] = providers
        services[Problems::class.java] = Problems()
        services[FlowScope::class.java] = FlowScope(objects)
        val gradle = Gradle(gradleUserHome, StartParameter(options.refreshDependencies), services)
        val classLoader = Thread.currentThread().contextClassLoader ?: Build::class.java.classLoader
        out.info("Settings for $rootDir, Gradle user home $gradleUserHome")
        return Settings(rootDir, gradle, providers, objects, classLoader, mavenLocal)
    }

    /** 2. The plugin ids and include paths of settings.gradle.kts, then the settingsEvaluated actions. */
    private fun evaluate(settings: Settings) {
        val script = File(settings.settingsDir, "settings.gradle.kts")
        val text = if (script.isFile) script.readLines().filterNot { it.trim().startsWith("//") }.joinToString("\n") else ""
        for (match in Regex("""\bid\s*\(\s*"([^"]+)"\s*\)""").findAll(text)) {
            val id = match.groupValues[1]
            // Gradle fails the build when a plugin id in the settings script cannot be found; here
            // a missing descriptor only prints a warning, and the run goes on.
            if (!settings.pluginManager.tryApply(id)) {
                out.println("Warning: plugin '$id' not found (no META-INF/gradle-plugins/$id.properties on the classpath); not applied")
            }
        }
        for (match in Regex("""\binclude\s*\(([^)]*)\)""").findAll(text)) {
            settings.include(*Regex("\"([^\"]*)\"").findAll(match.groupValues[1]).map { it.groupValues[1] }.toList().toTypedArray())
        }
        val actions = settings.gradle.settingsEvaluatedActions
        var next = 0
        while (next < actions.size) actions[next++].execute(settings)
        check(settings)
    }

    /** What Gradle would fail on once the settings are evaluated: missing included builds, unusable catalog files. */
    private fun check(settings: Settings) {
        for (build in settings.pluginManagement.includedBuilds + settings.includedBuilds) {
            val dir = settings.settingsDir.resolve(build)
            require(dir.isDirectory) { "Included build '$dir' does not exist." }
        }
        for (catalog in settings.dependencyResolutionManagement.versionCatalogs.builders) {
            val files = (catalog.source as? ConfigurableFileCollection)?.files ?: continue
            require(files.size == 1) { "Version catalog '${catalog.name}' must be imported from exactly one file, not ${files.size}." }
            require(files.single().isFile) { "Version catalog '${catalog.name}': file '${files.single()}' does not exist." }
        }
    }

    /** 3. Build end: flow actions, the build-end hooks (Develocity), then the reported problems. */
    private fun finish(settings: Settings) {
        val gradle = settings.gradle
        attempt { failures += gradle.service(FlowScope::class.java).runActions() }
        for (action in gradle.buildEndActions) attempt { action(failures.toList()) }
        for ((id, problem) in gradle.service(Problems::class.java).reporter.reported) {
            out.println("Warning: ${problem.contextualLabel ?: id.displayName} [${id.group.name}:${id.name}]")
            problem.details?.lines()?.forEach { out.println("  $it") }
            problem.solution?.let { out.println("  Solution: $it") }
        }
        printConfiguration(settings)
    }

    /** 4. What the build was configured with, one fact per line. */
    private fun printConfiguration(settings: Settings) {
        settings.pluginManager.applied.keys.forEach { out.println("Applied plugin $it") }
        settings.featurePreviews.forEach { out.println("Feature preview $it") }
        settings.pluginManagement.repositories.forEach { out.println("Plugin repository ${describe(it)}") }
        settings.pluginManagement.includedBuilds.forEach { out.println("Plugin build $it") }
        settings.includedBuilds.forEach { out.println("Included build $it") }
        val resolution = settings.dependencyResolutionManagement
        out.println("Repositories mode ${resolution.repositoriesMode.orNull}")
        resolution.repositories.forEach { out.println("Repository ${describe(it)}") }
        for (catalog in resolution.versionCatalogs.builders) {
            val source = catalog.source
            out.println("Version catalog ${catalog.name}" + if (source == null) "" else " from $source")
        }
        out.println("Root project ${settings.rootProject.name}")
        settings.projects.keys.filter { it != ":" }.forEach { out.println("Project $it") }
    }

    private fun describe(repository: org.gradle.api.artifacts.repositories.ArtifactRepository) =
        "${repository.name} ${(repository as? org.gradle.api.artifacts.repositories.MavenArtifactRepository)?.urlOrNull ?: "(no URL)"}"

    private fun report(): Int {
        if (failures.isEmpty()) {
            out.println("BUILD SUCCESSFUL")
            return 0
        }
        out.println(if (failures.size == 1) "FAILURE: Build failed with an exception." else "FAILURE: Build completed with ${failures.size} failures.")
        for (failure in failures) {
            out.println("* What went wrong:")
            out.println(failure.message ?: failure.toString())
            generateSequence(failure.cause) { it.cause?.takeIf { cause -> cause !== it } }.take(20)
                .forEach { out.println("> ${it.message ?: it.toString()}") }
            if (options.logLevel == LogLevel.DEBUG) failure.printStackTrace(out)
        }
        out.println("BUILD FAILED")
        return 1
    }

    private fun PrintStream.info(message: String) {
        if (LogOutput.isEnabled(LogLevel.INFO)) println(message)
    }
}

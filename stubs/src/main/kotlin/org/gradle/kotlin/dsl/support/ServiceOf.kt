// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.kotlin.dsl.support

import org.gradle.api.invocation.Gradle

/** Looks up one of the build's services (ObjectFactory, FlowScope, Problems, ProviderFactory). */
inline fun <reified T : Any> Gradle.serviceOf(): T = service(T::class.java)

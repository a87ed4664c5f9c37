// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.kotlin.dsl

import org.gradle.api.model.ObjectFactory
import org.gradle.api.provider.ListProperty
import org.gradle.api.provider.Property

inline fun <reified T : Any> ObjectFactory.property(): Property<T> = property(T::class.java)

inline fun <reified T : Any> ObjectFactory.listProperty(): ListProperty<T> = listProperty(T::class.java)

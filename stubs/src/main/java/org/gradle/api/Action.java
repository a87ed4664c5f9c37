// Stand-in for Gradle's API (org.gradle.api.Action), written from this project's calls; not Gradle's code.
package org.gradle.api;

/** Configures an object of type T; Kotlin lambdas get it as their receiver (see HasImplicitReceiver). */
@HasImplicitReceiver
public interface Action<T> {
    void execute(T t);
}

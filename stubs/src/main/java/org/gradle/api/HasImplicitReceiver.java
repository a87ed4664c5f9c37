// Stand-in for Gradle's API (org.gradle.api.HasImplicitReceiver), written from this project's calls; not Gradle's code.
package org.gradle.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a SAM interface whose lambda argument Kotlin's sam-with-receiver plugin passes as `this`. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HasImplicitReceiver {
}

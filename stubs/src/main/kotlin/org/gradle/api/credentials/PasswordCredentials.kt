// Stand-in for Gradle's API, written from this project's calls; not Gradle's code.
package org.gradle.api.credentials

/** A username and password, each unset until given. */
class PasswordCredentials internal constructor() {
    var username: String? = null
    var password: String? = null
}

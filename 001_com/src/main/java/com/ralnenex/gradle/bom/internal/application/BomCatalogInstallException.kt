/*
 * A runtime exception that keeps the underlying failure as its cause.
 */
package com.ralnenex.gradle.bom.internal.application

class BomCatalogInstallException(
    message: String,
    cause: Throwable,
) : RuntimeException(message, cause)

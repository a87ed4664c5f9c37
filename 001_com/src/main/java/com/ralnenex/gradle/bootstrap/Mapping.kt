/*
 * Builds new catalog aliases from artifact groups: dependencyRewriteRules pairs each group pattern
 * with a lambda that takes a CatalogArtifact (a library or a Plugin) and returns alias text made
 * with the private helpers below. Most lambdas use prefixIfMissing so an alias already carrying
 * the family prefix is not prefixed twice, while a few prepend unconditionally ("figure-fido-",
 * "figure-") or append ("-legacy" for the bare "junit" group). Plugin branches often return a
 * fixed alias such as "protobuf", "flyway" or "spring-boot", and the Kotlin rule maps five exact
 * plugin ids to short names, falling back to "kotlin-" for other ids. Only the ehcache and ktor
 * rules read the version, through majorVersion. Narrower patterns such as "io.reactivex.rxjava2*"
 * sit above broader ones that also cover them, like "io.reactivex*", so moving an entry can change
 * which of two overlapping patterns comes first.
 */
package com.ralnenex.gradle.bootstrap

import com.ralnenex.gradle.bom.model.CatalogArtifact
import com.ralnenex.gradle.bom.model.Plugin
import net.swiftzer.semver.SemVer

// Group pattern paired with a function that returns the new base alias.
@Suppress("SpellCheckingInspection")
val dependencyRewriteRules = listOf(
    "ch.qos.logback*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("logback-") },
    "com.atomikos" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("atomikos-") },
    "com.github.ben-manes.caffeine*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("caffeine-") },
    "com.couchbase.client" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("couchbase-") },
    "com.datastax*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("datastax-") },
    "org.elasticsearch*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("elasticsearch-") },
    "com.fasterxml.jackson*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("jackson-") },
    "com.ralnenex.document*" to { artifact: CatalogArtifact -> "figure-fido-${artifact.alias}" },
    "com.ralnenex.organization*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("figure-organization-") },
    "com.ralnenex.retry*" to { artifact: CatalogArtifact -> "figure-${artifact.alias}" },
    "com.ralnenex*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("figure-") },
    "com.google.protobuf*" to { artifact: CatalogArtifact -> if (artifact is Plugin) "protobuf" else artifact.alias.prefixIfMissing("protobuf-") },
    "com.google.code*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("google-") },
    "com.ibm.db2*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("db2-") },
    "com.oracle*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("oracle-") },
    "com.rabbitmq*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("rabbitmq-") },
    "com.querydsl*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("querydsl-") },
    "com.sksamuel.hoplite*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("hoplite-") },
    "com.squareup.okhttp3*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("okhttp-") },
    "com.squareup.retrofit2*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("retrofit-") },
    "*ehcache*" to { artifact: CatalogArtifact ->
        when (majorVersion(artifact)) {
            // majorVersion returns Int?, so this when compares against 2 and 3 and sends null, 1,
            // 4 and any other major to else; an alias "ehcache" with version "2.10.9" becomes
            // "ehcache2".
            2 -> "${artifact.alias}2"
            // Version "3.10.8" turns "ehcache" into "ehcache3", giving the 2.x and 3.x lines
            // different aliases; a version with no readable major leaves "ehcache" unchanged.
            3 -> "${artifact.alias}3"
            else -> artifact.alias
        }
    },
    "io.arrow-kt*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("arrow-") },
    "io.dropwizard*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("dropwizard-") },
    "io.github.openfeign*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("feign-") },
    "io.github.microutils*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("microutils-") },
    "io.grpc*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("grpc-") },
    "io.kotest*" to { artifact: CatalogArtifact -> if (artifact is Plugin) "kotest" else artifact.alias.prefixIfMissing("kotest-") },
    "io.ktor*" to { artifact: CatalogArtifact ->
        when (majorVersion(artifact)) {
            // replacePrefix always prepends "ktor2-": "ktor-server-core" at "2.3.0" becomes
            // "ktor2-server-core", and an alias without "ktor-", such as "server-core", also
            // becomes "ktor2-server-core"; versions with major 1 or no readable major keep the
            // alias as it is.
            2 -> artifact.alias.replacePrefix("ktor-", "ktor2-")
            else -> artifact.alias
        }
    },
    "io.micrometer*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("micrometer-") },
    "io.netty*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("netty-") },
    "io.prometheus*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("prometheus-") },
    "io.provenance*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("provenance-") },
    "io.reactivex.rxjava2*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("rxjava2-") },
    "io.reactivex*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("rxjava-") },
    "io.rest-assured*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("restassured-") },
    "io.r2dbc*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("r2dbc-") },
    "io.projectreactor*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("reactor-") },
    "io.undertow*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("undertow-") },
    "javax.*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("javax-") },
    "junit" to { artifact: CatalogArtifact -> "${artifact.alias}-legacy" },
    "org.aspectj*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("aspectj-") },
    "org.awaitility*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("awaitility-") },
    "org.apache.activemq*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("activemq-") },
    "org.apache.commons*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("commons-") },
    "org.apache.derby*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("derby-") },
    "org.apache.httpcomponents*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("httpcomponents-") },
    "org.apache.logging.log4j*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("log4j-") },
    "org.apache.kafka*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("kafka-") },
    "org.apache.solr*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("solr-") },
    "org.apache.tomcat*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("tomcat-") },
    "org.bouncycastle*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("bouncycastle-") },
    "org.codehaus.groovy*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("groovy-") },
    "org.codehaus*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("codehaus-")},
    "org.eclipse.jetty*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("jetty-") },
    "org.flywaydb*" to { artifact: CatalogArtifact -> if (artifact is Plugin) "flyway" else artifact.alias.prefixIfMissing("flyway-") },
    "org.glassfish.jaxb*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("jaxb-") },
    "org.hibernate*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("hibernate-") },
    "org.infinispan*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("infinispan-") },
    "org.jetbrains.dokka*" to { artifact: CatalogArtifact -> if (artifact is Plugin) "dokka" else artifact.alias.prefixIfMissing("dokka-") },
    "org.jetbrains.exposed*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("exposed-") },
    "org.jetbrains.kotlinx*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("kotlinx-") },
    "org.jetbrains.kotlin*" to { artifact: CatalogArtifact ->
        when (artifact) {
            is Plugin -> when (artifact.group) {
                "org.jetbrains.kotlin.kapt" -> "kotlin-kapt"
                "org.jetbrains.kotlin.jvm" -> "kotlin-jvm"
                "org.jetbrains.kotlin.plugin.spring" -> "kotlin-spring"
                "org.jetbrains.kotlin.plugin.allopen" -> "kotlin-allopen"
                "org.jetbrains.kotlin.plugin.serialization" -> "kotlin-serialization"
                else -> artifact.alias.prefixIfMissing("kotlin-")
            }
            else -> artifact.alias.prefixIfMissing("kotlin-")
        }
    },
    "org.junit*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("junit-") },
    "org.firebirdsql*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("firebirdsql-") },
    "org.glassfish.jersey*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("jersey-") },
    "org.messaginghub*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("messaginghub-") },
    "org.mockito*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("mockito-") },
    "org.mongodb*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("mongo-") },
    "org.quartz-scheduler*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("quartz-scheduler-") },
    "org.seleniumhq*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("selenium-") },
    "org.slf4j*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("slf4j-") },
    "org.springframework.boot*" to { artifact: CatalogArtifact -> if (artifact is Plugin) "spring-boot" else artifact.alias.prefixIfMissing("spring-boot-") },
    "org.springframework*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("spring-") },
    "org.springdoc*" to { artifact: CatalogArtifact -> if (artifact is Plugin) "springdoc-openapi" else artifact.alias.prefixIfMissing("springdoc-") },
    "org.testcontainers*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("testcontainers-") },
    "org.thymeleaf*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("thymeleaf-") },
    "org.xmlunit*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("xmlunit-") },
    "redis.clients*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("redis-") },
    "tech.figure*" to { artifact: CatalogArtifact -> artifact.alias.prefixIfMissing("figure-") },
)

/**
 * The check is an exact, case-sensitive startsWith: "databind" with "jackson-" becomes
 * "jackson-databind" and "jackson-databind" stays as is, but an alias equal to the bare word, such
 * as "logback" with "logback-", becomes "logback-logback" because the hyphen is part of the
 * prefix.
 */
private fun String.prefixIfMissing(prefix: String) =
    if (startsWith(prefix)) {
        // Returning the receiver means calling prefixIfMissing again on its own result with the
        // same prefix changes nothing.
        this
    } else {
        "$prefix$this"
    }

/**
 * Unlike prefixIfMissing, nothing checks whether new is already present: removePrefix drops old
 * only when the text starts with it and otherwise returns the text as is, so "ktor2-x" with old
 * "ktor-" and new "ktor2-" becomes "ktor2-ktor2-x".
 */
private fun String.replacePrefix(old: String, new: String) = "$new${removePrefix(old)}"

/**
 * Returns an Int? read from artifact.version; a strict SemVer string like "2.3.4" yields major 2
 * from the parser, and the split fallback runs only when parseOrNull returns null. The ehcache and
 * ktor rules send a null result to their else branch, which keeps the alias unchanged.
 */
private fun majorVersion(artifact: CatalogArtifact) = artifact.version.let { version ->
    val semVer = SemVer.parseOrNull(version)
    // Falls back to the text before the first dot when the version is not strict SemVer, so "2.5"
    // gives 2. split always returns at least one element, so firstOrNull does not produce null
    // here. A first segment that is not an integer, for example "2-SNAPSHOT", gives null.
    semVer?.major ?: version.split(".").firstOrNull()?.toIntOrNull()
}

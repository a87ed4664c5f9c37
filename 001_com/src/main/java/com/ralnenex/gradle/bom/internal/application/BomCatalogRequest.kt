/*
 * Bundles what one catalog install needs: name, coordinates, optional BOM, refresh flag and
 * options.
 */
package com.ralnenex.gradle.bom.internal.application

import com.ralnenex.gradle.bom.model.BillOfMaterials

data class BomCatalogRequest(
    val catalogName: String,
    val coordinates: String,
    val bom: BillOfMaterials?,
    val refreshDependencies: Boolean,
    val options: BomCatalogOptions,
)

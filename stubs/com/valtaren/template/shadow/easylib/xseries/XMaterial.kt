// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib.xseries

import org.bukkit.Material

/** A material matched by name. */
class XMaterial private constructor(val material: Material) {
    companion object {
        fun matchXMaterial(name: String) = XMaterial(Material.valueOf(name.trim().uppercase()))
    }
}

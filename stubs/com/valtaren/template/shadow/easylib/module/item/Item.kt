// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
package com.valtaren.template.shadow.easylib.module.item

import com.valtaren.template.shadow.easylib.xseries.XMaterial
import org.bukkit.inventory.ItemStack

class ItemBuilder {
    var name: String? = null
    val lore = mutableListOf<String>()
    var amount = 1
    var customModelData: Int? = null
}

fun buildItem(material: XMaterial, block: ItemBuilder.() -> Unit): ItemStack {
    val builder = ItemBuilder().apply(block)
    val item = ItemStack(material.material, builder.amount)
    item.itemMeta = item.itemMeta!!.apply {
        setDisplayName(builder.name)
        lore = builder.lore
        setCustomModelData(builder.customModelData)
    }
    return item
}

@JvmName("buildXMaterialItem")
fun XMaterial.buildItem(block: ItemBuilder.() -> Unit) = buildItem(this, block)

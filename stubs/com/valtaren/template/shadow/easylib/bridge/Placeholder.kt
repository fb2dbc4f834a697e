// Stand-in of the plug-in library that a build shades in here (no registry serves it): only what the plug-in calls.
// No placeholder plug-in runs on this server, so the text comes back as it is.
package com.valtaren.template.shadow.easylib.bridge

import org.bukkit.OfflinePlayer

fun String.replacePlaceholder(player: OfflinePlayer): String = this

fun List<String>.replacePlaceholder(player: OfflinePlayer): List<String> = this

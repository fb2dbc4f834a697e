package com.valtaren.template.expansion

import com.valtaren.template.PixelPlayerWorld
import java.io.File
import java.net.URLClassLoader
import java.util.jar.JarFile

/**
 * Starts an expansion jar: the static main of the class its manifest names as Main-Class, loaded
 * beside the plug-in's own classes.
 */
class ExpansionManager(private val plugin: PixelPlayerWorld) {

    /** A jar that can't start is reported and skipped, so the jars after it still load. */
    fun loadExpansion(file: File) {
        try {
            val mainClass = JarFile(file).use { it.manifest.mainAttributes.getValue("Main-Class") }
            val loader = URLClassLoader(arrayOf(file.toURI().toURL()), plugin.javaClass.classLoader)
            loader.loadClass(mainClass).getMethod("main", Array<String>::class.java).invoke(null, arrayOf<String>())
        } catch (e: Exception) {
            plugin.logStacktrace(e)
        }
    }
}

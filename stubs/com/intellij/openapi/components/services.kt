// Stand-in for the host IDE (see README).
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

inline fun <reified T : Any> service(): T = ComponentManager.APPLICATION.getService(T::class.java)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)

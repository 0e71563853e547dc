/*
 * Reports STM32CubeMX usage events to the IDE's statistics event log under the group clion.stm32.
 * The public log functions reduce a raw MCU name to a family prefix through parseMcuFamily, so the
 * MCU_NAME field only gets values from the allowed list, with UNKNOWN as the fallback. The
 * project-opened event also fills in PLAIN when no multicontext type is given.
 */
package com.intellij.clion.stm32.cubemx

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.events.EventFields
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project

import java.util.Locale

/**
 * Order matters here because parseMcuFamily returns the first prefix that matches. The longer
 * STM32L4A to STM32L4S entries must stay before STM32L4: for example, STM32L4R5ZI yields STM32L4R,
 * not STM32L4.
 */
private val KNOWN_MCU_FAMILIES = arrayOf(
    "STM32C0",
    "STM32C5",
    "STM32F0",
    "STM32F1",
    "STM32F2",
    "STM32F3",
    "STM32F4",
    "STM32F7",
    "STM32G0",
    "STM32G4",
    "STM32H5",
    "STM32H7",
    "STM32L0",
    "STM32L1",
    "STM32L4A",
    "STM32L4P",
    "STM32L4Q",
    "STM32L4R",
    "STM32L4S",
    "STM32L4",
    "STM32L5",
    "STM32MP1",
    "STM32N6",
    "STM32U0",
    "STM32U3",
    "STM32U5",
    "STM32WBA",
    "STM32WB0",
    "STM32WB1",
    "STM32WB3",
    "STM32WB5",
    "STM32WL",
    "UPDATE_FAILED"
)

private const val MULTICONTEXT_DEFAULT = "PLAIN"

private val KNOWN_MULTICONTEXT_VALUES = arrayOf("BOOT_FLASH", "TRUST_ZONE", "DUAL_CORE")

internal val GROUP = EventLogGroup("clion.stm32", 1)

/**
 * Adds UNKNOWN, the fallback that parseMcuFamily returns, so every value that function can produce
 * is in the allowed list.
 */
private val allowedMcuFamilyNames: List<String> = KNOWN_MCU_FAMILIES.toMutableList().also {
    it.add("UNKNOWN")
}

private val PROJECT_UPDATE = GROUP.registerEvent(
    "STM32CUBEMX_PROJECT_UPDATE",
    EventFields.String("MCU_NAME", allowedMcuFamilyNames),
    EventFields.Boolean("AUTOMATIC")
)

private val STM32CUBEMX_NEW_WIZARD_PROJECT = GROUP.registerEvent(
    "STM32CUBEMX_NEW_WIZARD_PROJECT",
    EventFields.String("MCU_NAME", allowedMcuFamilyNames)
)

private val STM32CUBEMX_LAUNCHED_IN_WIZARD = GROUP.registerEvent("STM32CUBEMX_LAUNCHED_IN_WIZARD")

/**
 * MULTICONTEXT allows the three known types plus PLAIN, which is the value used when no type is
 * given.
 */
private val STM32CUBEMX_PROJECT_OPENED = GROUP.registerEvent(
    "STM32CUBEMX_PROJECT_OPENED",
    EventFields.String("MCU_NAME", allowedMcuFamilyNames),
    EventFields.String("MULTICONTEXT", KNOWN_MULTICONTEXT_VALUES.toMutableList().also { it.add(MULTICONTEXT_DEFAULT) }),
    EventFields.Boolean("LEGACY")
)

private fun parseMcuFamily(mcuName: String?): String {
    if (mcuName == null) {
        return "UNKNOWN"
    }

    // Locale.ROOT keeps the uppercasing independent of the default locale. A null name, or one
    // with no matching prefix, gives UNKNOWN.
    val upper = mcuName.uppercase(Locale.ROOT)
    for (family in KNOWN_MCU_FAMILIES) {
        if (upper.startsWith(family)) {
            return family
        }
    }

    return "UNKNOWN"
}

fun logStm32CubeMXProjectUpdate(project: Project, mcuName: String, automatic: Boolean) {
    val mcuFamily = parseMcuFamily(mcuName)
    PROJECT_UPDATE.log(project, mcuFamily, automatic)
}

fun logNewStm32CubeMXProject(project: Project) {
    // The target MCU comes from the project's CubeMXManager service rather than from a parameter.
    val manager = project.service<CubeMXManager>()
    val mcuName = manager.targetMCU
    val mcuFamily = parseMcuFamily(mcuName)
    STM32CUBEMX_NEW_WIZARD_PROJECT.log(project, mcuFamily)
}

fun logStm32CubeMXLaunchedFromWizard() {
    STM32CUBEMX_LAUNCHED_IN_WIZARD.log()
}

fun logStm32CubeMXProjectOpened(project: Project, mcuName: String, multicontextType: String?, isLegacy: Boolean) {
    val mcuFamily = parseMcuFamily(mcuName)
    val multicontext = multicontextType ?: MULTICONTEXT_DEFAULT
    STM32CUBEMX_PROJECT_OPENED.log(project, mcuFamily, multicontext, isLegacy)
}

package com.intellij.clion.stm32.core.icons

import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

// The icon art is missing, so both icons are blank 16x16 placeholders.
object ClionStm32CoreIcons {
  @JvmField
  val STM32CubeMX: Icon = blank()

  @JvmField
  val IOCFileType: Icon = blank()

  private fun blank(): Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB))
}

package com.intellij.clion.stm32.core

import java.text.MessageFormat
import java.util.ResourceBundle

object Stm32Bundle {
  private val bundle = ResourceBundle.getBundle("messages.Stm32Bundle")

  // Texts without params skip MessageFormat, so their apostrophes need no quoting.
  @JvmStatic
  fun message(key: String, vararg params: Any): String {
    val text = bundle.getString(key)
    return if (params.isEmpty()) text else MessageFormat.format(text, *params)
  }
}

// Stand-in for the host IDE (see README).
package com.jetbrains.cidr.cpp.cmake.model

import java.nio.charset.Charset
import java.nio.file.Files
import java.nio.file.Path

/** The `NAME:TYPE=VALUE` lines of a CMakeCache.txt. */
class CMakeCacheFile(path: Path, charset: String) {
  class Variable(val name: String, val type: String, val value: String)

  private val variables = Files.readAllLines(path, Charset.forName(charset)).mapNotNull { line ->
    Regex("""^([^#/][^:=]*):([^=]*)=(.*)$""").find(line)?.destructured?.let { (name, type, value) -> Variable(name, type, value) }
  }.associateBy { it.name }

  fun getVariable(name: String): Variable? = variables[name]
}

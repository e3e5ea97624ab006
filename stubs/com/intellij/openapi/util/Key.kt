// Stand-in for the IntelliJ Platform: a typed key of user data.
package com.intellij.openapi.util

class Key<T> private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

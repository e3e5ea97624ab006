/*
 * Resolves three methods from ReflectionCache by pairs of long keys and checks them by their
 * behaviour: two return the same as System.getenv, and one sets a system property.
 */
package com.jetbrains.rdserver.unattendedHost

import com.jetbrains.codeWithMe.model.ReflectionCache
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ReflectionCacheTest {
  @Test
  fun `the starters' keys resolve to reading the environment and setting a property`() {
    val hostStarterSetting = ReflectionCache.resolveMethod(-7152438803112999670L, 94980633436057L)
    val premainSetting = ReflectionCache.resolveMethod(-7941974230029711233L, 79351728411372L)
    val setProperty = ReflectionCache.resolveMethod(-2507191543619424552L, 108714571847761L)

    // The receiver is null, so each resolved method must be static.
    assertEquals(System.getenv("PATH"), hostStarterSetting.invoke(null, *ReflectionCache.packArgs("PATH")))
    assertEquals(System.getenv("HOME"), premainSetting.invoke(null, *ReflectionCache.packArgs("HOME")))
    setProperty.invoke(null, *ReflectionCache.packArgs("reflection.cache.test", "set"))
    assertEquals("set", System.getProperty("reflection.cache.test"))
  }
}

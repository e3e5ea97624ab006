// Stand-in for the IntelliJ Platform: the lifetime of the application, as rd sees it.
package com.intellij.openapi.rd.util

import com.intellij.openapi.application.Application
import com.jetbrains.rd.util.lifetime.Lifetime

fun Application.getLifetime(): Lifetime = lifetime

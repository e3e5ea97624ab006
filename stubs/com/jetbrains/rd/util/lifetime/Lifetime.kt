// Stand-in for JetBrains' rd library: a lifetime that the remote-dev protocol binds its objects to.
package com.jetbrains.rd.util.lifetime

/**
 * Empty in this stub, unlike rd's Lifetime, which tracks termination.
 */
class Lifetime

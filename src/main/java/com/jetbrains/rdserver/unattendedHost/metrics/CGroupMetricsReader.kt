/*
 * Declares a file-private path constant for this package's cgroup metrics reader; nothing else in
 * this file reads it.
 */
package com.jetbrains.rdserver.unattendedHost.metrics

private const val CGROUP_PATH = ""

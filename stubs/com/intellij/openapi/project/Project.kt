// Stand-in for the IntelliJ Platform: projects opened from folders, with their user data.
package com.intellij.openapi.project

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class Project internal constructor(val basePath: String?) {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = userData[key] as T?
}

class ProjectManager private constructor() {
  private val projects = CopyOnWriteArrayList<Project>()

  val openProjects: List<Project>
    get() = projects.toList()

  /** Opens the project folder at this path, or returns null when there is none. */
  fun loadAndOpenProject(filePath: String): Project? {
    val path = Path.of(filePath).toAbsolutePath().normalize()
    if (!Files.isDirectory(path)) return null
    projects.firstOrNull { it.basePath == path.toString() }?.let { return it }
    val project = Project(path.toString())
    projects.add(project)
    logger.info("Project opened: $path")
    return project
  }

  companion object {
    private val logger = Logger.getInstance(ProjectManager::class.java)
    private val instance = ProjectManager()

    fun getInstance(): ProjectManager = instance
  }
}

/** Opens each argument that names a folder, relative ones against the current directory. */
internal fun openProjectFolders(args: List<String>, currentDirectory: String?): List<Project> =
  args.mapNotNull { arg ->
    val path = currentDirectory?.let { Path.of(it).resolve(arg) } ?: Path.of(arg)
    if (Files.isDirectory(path)) ProjectManager.getInstance().loadAndOpenProject(path.toString()) else null
  }

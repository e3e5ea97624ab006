// Stand-in for the IntelliJ Platform: the application with one EDT thread, its services and listeners from
// plugin.xml, a freeze watchdog, and exit.
package com.intellij.openapi.application

import com.intellij.diagnostic.IdePerformanceListener
import com.intellij.ide.PluginRegistry
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.platform.ide.core.customization.IdeLifecycleUiCustomization
import com.jetbrains.rd.util.lifetime.Lifetime
import kotlinx.coroutines.asCoroutineDispatcher
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class Application internal constructor(val isHeadlessEnvironment: Boolean) {
  @Volatile
  private var edtThread: Thread? = null
  private val edt = Executors.newSingleThreadExecutor { runnable ->
    Thread(runnable, "AWT-EventQueue-0").also { it.isDaemon = true; edtThread = it }
  }
  internal val edtDispatcher = edt.asCoroutineDispatcher()
  private val exited = CountDownLatch(1)
  private val services = ConcurrentHashMap<Class<*>, Any>()
  private val listeners = PluginRegistry.entries("listener")
    .groupBy({ it.getAttribute("topic") }, { PluginRegistry.newInstance(it.getAttribute("class")) })
  internal val lifetime = Lifetime()

  val isExited: Boolean
    get() = exited.count == 0L

  init {
    watchFreezes(System.getProperty("idea.freeze.threshold.ms")?.toLong() ?: 5000)
  }

  fun isDispatchThread(): Boolean = Thread.currentThread() === edtThread

  fun invokeLater(runnable: Runnable) {
    if (!isExited) edt.execute(runnable)
  }

  fun invokeAndWait(runnable: Runnable) {
    if (isDispatchThread()) return runnable.run()
    try {
      edt.submit(runnable).get()
    }
    catch (e: ExecutionException) {
      throw e.cause!!
    }
  }

  /** The application service registered in plugin.xml for this interface, or null. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getService(serviceClass: Class<T>): T? {
    val entry = PluginRegistry.entries("applicationService").firstOrNull {
      it.getAttribute("serviceInterface").ifEmpty { it.getAttribute("serviceImplementation") } == serviceClass.name
    } ?: return null
    return services.computeIfAbsent(serviceClass) { PluginRegistry.newInstance(entry.getAttribute("serviceImplementation")) } as T
  }

  /** A publisher that calls every plugin.xml listener of this topic. */
  fun <T : Any> syncPublisher(topic: Class<T>): T {
    val handlers = listeners[topic.name].orEmpty()
    return topic.cast(Proxy.newProxyInstance(topic.classLoader, arrayOf(topic)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(handlers, *args.orEmpty())
      for (handler in handlers) {
        try {
          method.invoke(handler, *args.orEmpty())
        }
        catch (e: InvocationTargetException) {
          throw e.targetException
        }
      }
      null
    })
  }

  /** Exits unless the user, asked where the IDE customization allows it, cancels. */
  fun exit(force: Boolean, exitConfirmed: Boolean, restart: Boolean) {
    if (!force && !exitConfirmed && IdeLifecycleUiCustomization.getInstance().canShowExitConfirmation) {
      val answer = MessagesService.getInstance().showMessageDialog(null, "Are you sure you want to exit?", "Confirm Exit",
                                                                   arrayOf("Exit", "Cancel"), null, null)
      if (answer != 0) return
    }
    // The restart argument is ignored in this stub, which only releases waitForExit and stops the
    // EDT, unlike the IntelliJ Platform, whose exit restarts the IDE when restart is true.
    exited.countDown()
    edt.shutdown()
  }

  fun waitForExit() {
    exited.await()
  }

  // Publishes a UI freeze when the EDT does not pick up a task within the threshold, and its end when it does
  private fun watchFreezes(thresholdMs: Long) = thread(isDaemon = true, name = "Freeze watchdog") {
    val publisher = syncPublisher(IdePerformanceListener::class.java)
    while (!isExited) {
      val picked = CountDownLatch(1)
      val start = System.nanoTime()
      try {
        invokeLater { picked.countDown() }
      }
      catch (e: Exception) {
        return@thread
      }
      if (!picked.await(thresholdMs, TimeUnit.MILLISECONDS) && !isExited) {
        val reportDir = PathManager.getSystemDir().resolve("log").resolve("freeze-${System.currentTimeMillis()}")
        publisher.uiFreezeStarted(reportDir)
        picked.await()
        publisher.uiFreezeFinished(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start), reportDir)
      }
      Thread.sleep(thresholdMs / 2)
    }
  }
}

object ApplicationManager {
  @Volatile
  private var application: Application? = null

  /**
   * Before an application is set this stub throws, unlike the IntelliJ Platform, where
   * getApplication returns null.
   */
  fun getApplication(): Application = application ?: error("The application is not created yet")

  internal fun setApplication(app: Application) {
    application = app
  }
}

package com.jetbrains.rdserver.unattendedHost

import com.intellij.featureStatistics.fusCollectors.LifecycleUsageTriggerCollector
import com.intellij.ide.AppLifecycleListener
import com.intellij.ide.CliResult
import com.intellij.ide.getCommandNameFromExtension
import com.intellij.idea.IdeStarter
import com.intellij.openapi.application.Application
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.rd.util.getLifetime
import com.intellij.openapi.ui.messages.MessagesService
import com.intellij.platform.diagnostic.telemetry.impl.span
import com.intellij.remoteDev.util.RemoteDevProtocolUtil
import com.intellij.remoteDev.util.SshLinkConnectionDetails
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectionCache
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.lux.services.LuxHostService
import com.jetbrains.rdserver.ports.RdPort
import com.jetbrains.rdserver.ports.RdDefaults
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.unattendedHost.status.UnattendedHostRecentTrackingHelper
import com.jetbrains.rdserver.links.RemoteLinkRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.apache.commons.cli.CommandLine
import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.net.InetAddress
import java.nio.file.Paths
import java.lang.reflect.InvocationTargetException

@Suppress("unused")
open class UnattendedHostStarter : IdeStarter() {
  protected open val isLegacy: Boolean
    get() = false

  final override val isHeadless: Boolean
    get() = false

  override fun premain(args: List<String>) {
    UnattendedStarterUtil.premain()
    super.premain(args)
  }

  override suspend fun start(args: List<String>) {
    val seed = 37294694271098L
    if (this.isLegacy) {
      val commandName = getCommandNameFromExtension(this)
      logger.warn(decryptString(-1493280510 + 36494, -1493280510 + 11075, seed) + commandName +
                  decryptString(-1493280510 + 36497, -1493280510 + 32069, seed))
    }

    UnattendedStarterUtil.start(defaultPort, args, cliOptions)
    super.start(args)
  }

  override suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {
    val seed = 107227290562874L
    span(decryptString(862964880 - 11707, 862964880 + 3174, seed)) {
      publisher.appFrameCreated(args)
    }

    cs.launch {
      LifecycleUsageTriggerCollector.onIdeStart()
    }

    val projectInfo = processExternalCommandLine(args, null)

    val tcpLink = UnattendedHostManager.getInstance().remoteDevDirectLink()!!
    if (projectInfo.exitCode == 0) {
      onConnectionInitialized(application.getLifetime(), tcpLink)
    }

    val projectInfoMessage = projectInfo.message
    if (projectInfoMessage != null) {
      logger.info(projectInfoMessage)
      println(projectInfoMessage)
    }

    // Close host
    if (projectInfo.exitCode != 0) {
      application.invokeLater {
        application.exit(true, true, false)
      }
    }

    // Do not open a project here. It will be opened by `processExternalCommandLine`.
  }

  override fun canProcessExternalCommandLine() = true

  open val defaultPort: RdPort
    get() = RdDefaults.DEFAULT

  protected open fun onConnectionInitialized(lifetime: Lifetime, tcpLink: String) { }

  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val seed = 94980633436057L

    fun reportStartupException(e: Throwable): CliResult {
      val reportSeed = 138464886954627L
      val message = e.message
      val stackTrace = e.stackTraceToString()
      val errorMessage = decryptString(563732070 - 26893, -563732070 + 26880, reportSeed) + message +
                         decryptString(563732070 - 26892, -563732070 + 52704, reportSeed) + stackTrace
      System.err.println(decryptString(563732070 - 26891, 563732070 - 33956, reportSeed))
      System.err.println(errorMessage)
      System.err.println(decryptString(563732070 - 26890, -563732070 + 33211, reportSeed))
      logStartupException(e)
      return CliResult(3, errorMessage)
    }

    val cliParser = DefaultParser()
    val cliResult: CommandLine
    try {
      cliResult = cliParser.parse(cliOptions, args.toTypedArray())
    } catch (e: ParseException) {
      return printHelpAndExitWithError(decryptString(-1726585110 - 63094, -1726716180 + 57861, seed), cliOptions)
    }

    // Show help
    if (cliResult.hasOption(decryptString(-1726585110 - 63093, -1726716180 + 63879, seed))) {
      return printHelpAndExitWithError(decryptString(-1726585110 - 63088, 1726716180 - 42888, seed), cliOptions)
    }

    logger.info(decryptString(-1726585110 - 63087, 1726716180 - 42426, seed))
    val unattendedHostMgr = UnattendedHostManager.getInstance()
    val hostPort = cliResult.getOptionValue('p')?.toInt()?.let {
      FixedPort(it)
    } ?: defaultPort
    val hostAddress = cliResult.getOptionValue('l')?.let { InetAddress.getByName(it) }

    val links = mutableListOf<String>()
    val sshHost = getSshLinkHost(cliResult)
    sshHost.error?.let { links.add(it) }
    val sshUser = getSshLinkUser(cliResult)
    sshUser.error?.let { links.add(it) }

    var sshPort = 0
    val portRaw = cliResult.getOptionValue(decryptString(-1726585110 - 63090, 1726716180 - 39714, seed))?.toInt()
    if (portRaw == null) {
      val portMessage = decryptString(-1726585110 - 63089, -1726716180 + 54235, seed)
      logger.trace(portMessage)
      links.add(portMessage)
      sshPort = 22
    } else {
      sshPort = cliResult.getOptionValue(decryptString(-1726585110 - 63084, -1726716180 + 42656, seed))?.toInt()!!
    }

    // No project is opened when the option is set or no project path argument is given
    val skipProjectOpening = cliResult.hasOption(decryptString(-1726585110 - 63083, -1726716180 + 51739, seed)) ||
                             cliResult.args.size <= 1

    check(cliResult.args.size <= 3) { decryptString(-1726585110 - 63086, -1726585110 - 61384, seed) }

    val projectPath = cliResult.args.getOrNull(1).ensureAbsolutePath()
    val backendProjectPath = cliResult.args.getOrNull(2).ensureAbsolutePath()

    val portAndAddress = try {
      unattendedHostMgr.initUnattendedMode(hostAddress, hostPort)
    } catch (e: Throwable) {
      return reportStartupException(e)
    }

    val currentPid = ProcessHandle.current().pid()
    println(decryptString(-1726585110 - 63111, 1726716180 - 42859, seed) + currentPid)
    logger.info(decryptString(-1726585110 - 63114, 1726585110 + 60810, seed) + currentPid)
    logger.info(decryptString(-1726585110 - 63113, -1726585110 - 62948, seed) + portAndAddress.address.second)
    // The join token itself is kept out of the log
    logger.info(decryptString(-1726585110 - 63108, -1726716180 + 58110, seed) + "*****")
    val tcpLink = unattendedHostMgr.remoteDevDirectLink()!!
    logger.info(decryptString(-1726585110 - 63107, -1726716180 + 41726, seed) + tcpLink)

    val currentProgramPath = PathManager.getHomePath()
    logger.info(decryptString(-1726585110 - 63109, 1726585110 + 64295, seed) + currentProgramPath)
    if (projectPath == null) {
      logger.info(decryptString(-1726585110 - 63105, 1726716180 - 57487, seed))

      prettyPrintLinks(tcpLink, null, null, links)
    } else {
      logger.info(decryptString(-1726585110 - 63104, 1726716180 - 46799, seed) + projectPath)

      val sshLinkParameters = SshLinkConnectionDetails(
        currentProgramPath,
        projectPath,
        sshHost.value,
        sshPort,
        sshUser.value
      )

      val httpLink = RemoteDevProtocolUtil.createHttpUrl(sshLinkParameters.toParams())
      logger.info(decryptString(-1726585110 - 63103, 1726585110 + 60379, seed) + httpLink)

      val gatewayLink = RemoteDevProtocolUtil.createGatewayUrl(sshLinkParameters.toParams())
      logger.info(decryptString(-1726585110 - 63106, -1726585110 - 61693, seed) + gatewayLink)

      RemoteLinkRegistry.getInstance().registerSshLinks(httpLink, gatewayLink)
      prettyPrintLinks(tcpLink, httpLink, gatewayLink, links)
    }

    try {
      val reflectionArgs = ReflectionCache.argumentsOf(decryptString(-1726585110 - 63100, 1726585110 + 61169, seed))
      val reflectedMethod = ReflectionCache.resolveMethod(-7152438803112999670L, seed)
      val dialogSetting = try {
        reflectedMethod.invoke(null, *reflectionArgs) as String?
      } catch (e: InvocationTargetException) {
        throw e.targetException
      }
      if (UnattendedHostManager.toBooleanWithNumerics(dialogSetting) == true) {
        application.invokeAndWait {
          val dialogSeed = 51357093192905L
          MessagesService.getInstance().showMessageDialog(
            project = null,
            message = decryptString(2125693260 + 35272, 2125693260 + 53946, dialogSeed),
            title = decryptString(2125693260 + 35273, -2125693260 - 43101, dialogSeed),
            options = arrayOf(decryptString(2125693260 + 35275, 2125693260 + 52329, dialogSeed)),
            icon = null,
            doNotAskOption = null
          )
        }
      }

      if (skipProjectOpening || projectPath == null) {
        application.invokeLater {
          LuxHostService.getInstance().postponeWelcomeFrameShowing()
        }
      } else {
        UnattendedHostRecentTrackingHelper.startCommonStatusRenewal()
        val project = unattendedHostMgr.openProject(projectPath)
        project.putUserData(UnattendedHostManager.UNATTENDED_HOST_PROJECT_LINK_KEY, backendProjectPath)
        logger.info(decryptString(-1726585110 - 63099, 1726585110 + 62632, seed) + projectPath +
                    decryptString(-1726585110 - 63102, 1726716180 - 62709, seed) + project.basePath)
      }
    } catch (e: Throwable) {
      return reportStartupException(e)
    }

    return CliResult.OK
  }

  private fun getSshLinkHost(cliResult: CommandLine): OptionWithError {
    val seed = 50828668393165L
    var optValue = cliResult.getOptionValue(decryptString(-2025424710 + 16458, 2025424710 - 29117, seed))
    if (optValue != null) {
      return OptionWithError(optValue)
    }
    var sshHostError: String? = null
    try {
      optValue = getSshHostAddress()
      sshHostError = decryptString(-2025424710 + 16459, 2025424710 - 11503, seed) + optValue +
                     decryptString(-2025424710 + 16456, -2025424710 + 16417, seed)
      logger.trace(sshHostError)
    } catch(e: IllegalStateException) {
      logger.warn(decryptString(-2025424710 + 16457, 2025424710 - 34504, seed) + e.message)
    } catch(e: Throwable) {
      logger.error(decryptString(-2025424710 + 16454, -2025424710 + 33572, seed), e)
    }

    return OptionWithError(optValue ?: decryptString(-2025424710 + 16455, 2025424710 - 26426, seed), sshHostError)
  }
  private fun getSshLinkUser(cliResult: CommandLine): OptionWithError {
    val seed = 62718902378753L
    var optValue = cliResult.getOptionValue(decryptString(505012710 + 27868, 505012710 + 16520, seed))
    if (optValue != null) {
      return OptionWithError(optValue)
    }
    var sshUserError: String? = null
    try {
      optValue = getUserName()
      sshUserError = decryptString(505012710 + 27869, 505012710 + 26545, seed) + optValue +
                     decryptString(505012710 + 27866, -505012710 - 18044, seed)
      logger.trace(sshUserError)
    } catch(e: IllegalStateException) {
      logger.warn(decryptString(505012710 + 27867, -505012710 - 39901, seed) + e.message)
    } catch(e: Throwable) {
      logger.error(decryptString(505012710 + 27872, -505012710 - 39661, seed), e)
    }

    return OptionWithError( optValue ?: decryptString(505012710 + 27873, -505012710 - 22508, seed), sshUserError)
  }
  private fun logStartupException(t: Throwable) {
    val seed = 77104458665657L
    when (t) {
      is ProcessCanceledException -> {
        logger.error(decryptString(-1205712930 - 58978, 1205844000 - 59762, seed))
      }

      is ControlFlowException -> {
        logger.error(decryptString(-1205712930 - 58977, 1205844000 - 57088, seed))
      }

      else -> {
        logger.error(decryptString(-1205712930 - 59004, 1205712930 + 57313, seed), t)
      }
    }
  }

  companion object {
    // Per-position masks for unpacking the string table
    private val STRING_BLOB_MASKS = intArrayOf(126, 11, 99, 119, 113, 53, 59)

    // Substitution table selecting the initial key from the first character of an entry
    private val STRING_KEY_SCHEDULE = intArrayOf(
      35, 27, 254, 238, 217, 141, 224, 2, 255, 134, 85, 191, 241, 25, 19, 138,
      117, 73, 208, 181, 233, 77, 95, 221, 180, 223, 20, 164, 29, 74, 201, 212,
      100, 92, 240, 114, 115, 38, 230, 161, 30, 26, 168, 86, 154, 239, 247, 1,
      253, 66, 136, 84, 149, 58, 234, 43, 155, 23, 246, 113, 65, 157, 47, 12,
      187, 218, 183, 89, 214, 145, 215, 122, 198, 102, 177, 169, 232, 152, 63, 196,
      174, 123, 188, 128, 172, 178, 41, 0, 205, 235, 45, 142, 21, 112, 173, 193,
      139, 146, 75, 202, 159, 252, 6, 125, 80, 222, 185, 70, 32, 156, 190, 107,
      4, 53, 91, 48, 94, 56, 171, 8, 83, 36, 162, 121, 60, 96, 151, 195,
      87, 210, 101, 204, 124, 17, 9, 243, 199, 249, 71, 160, 137, 40, 78, 126,
      52, 22, 175, 88, 90, 192, 248, 163, 82, 64, 209, 227, 109, 5, 228, 250,
      242, 7, 61, 206, 186, 133, 153, 37, 135, 106, 76, 197, 62, 194, 93, 69,
      50, 110, 51, 251, 16, 57, 148, 105, 203, 39, 244, 68, 18, 55, 231, 158,
      119, 213, 216, 111, 108, 49, 118, 219, 116, 220, 184, 226, 97, 166, 127, 59,
      67, 237, 211, 182, 150, 143, 144, 11, 225, 24, 44, 167, 147, 79, 176, 72,
      170, 179, 33, 200, 131, 120, 34, 245, 140, 130, 13, 54, 236, 129, 98, 46,
      229, 10, 81, 132, 15, 207, 103, 31, 14, 104, 99, 189, 42, 28, 3, 165
    )

    private val encryptedStrings: Array<String?> = decodeStringTable()
    private val decryptedStrings = arrayOfNulls<String>(59)

    @JvmField
    val cliPrefix: String = decryptString(-462693472, -462715667, 51720458876018L)

    @JvmField
    val canonicalCommandName: String = decryptString(-462693469, 462707448, 51720458876018L)

    @JvmStatic
    protected val logger: Logger = Logger.getInstance(UnattendedHostStarter::class.java)

    val cliOptions: Options = buildNoLobbyStarterCliOptions()

    private const val RENEW_TIMEOUT = 300000L

    private fun String?.ensureAbsolutePath(): String? {
      return this?.let { path ->
        Paths.get(path).toAbsolutePath().toString()
      }
    }

    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(59)
      val next = decodeBlob("", 4, 49, table, 0)
      decodeBlob("", 43, 89, table, next)
      return table
    }

    // Splits a blob of length-prefixed segments and unmasks each into the next table slot
    private fun decodeBlob(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var slot = start
      var length = firstLength
      var pos = 0
      while (true) {
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          chars[i] = (chars[i].code xor (key xor STRING_BLOB_MASKS[i % 7])).toChar()
        }
        table[slot++] = String(chars).intern()
        pos += length
        if (pos >= blob.length) {
          return slot
        }
        length = blob[pos].code
        pos++
      }
    }

    // Decrypts a table entry on first use and caches the result
    private fun decryptString(id: Int, key: Int, seed: Long): String {
      val salt = seed.toInt()
      val index = (id xor salt xor 0xffffefeb.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = STRING_KEY_SCHEDULE[chars[0].code and 0xff]
      val mixedKey = key xor salt
      var evenKey = (mixedKey and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}

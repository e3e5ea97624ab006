/*
 * Starts the IDE as an unattended remote-development host: it parses the host's command line, sets
 * up the listening endpoint, prints join links and opens a project or postpones the welcome frame.
 * openProjectIfNeeded sends the launch arguments through processExternalCommandLine, which parses
 * them with cliOptions, calls UnattendedHostManager.initUnattendedMode, builds ssh-based http and
 * gateway links and registers them. That method returns a CliResult whose exit code is 0 on
 * success, 1 for help or an unparsable command line, and 3 for a startup exception. A non-zero
 * code makes openProjectIfNeeded exit the application. Log and message texts come from a packed
 * string table in the companion, decoded when the companion is set up and decrypted lazily per
 * entry.
 */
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
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import org.apache.commons.cli.ParseException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.nio.file.Paths
import java.lang.reflect.InvocationTargetException

/**
 * Subclasses adjust it through isLegacy, defaultPort and onConnectionInitialized; isHeadless is
 * final, so no subclass can run headless.
 */
@Suppress("unused")
open class UnattendedHostStarter : IdeStarter() {
  /**
   * A subclass returning true gets a warning logged at start that names its command, taken from
   * its extension registration.
   */
  protected open val isLegacy: Boolean
    get() = false

  final override val isHeadless: Boolean
    get() = false

  /**
   * The unattended preparation runs before the base premain, so it is in place before the base
   * starter does its own work.
   */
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

    // The shared unattended setup receives the default port and the option set before the base
    // start runs.
    UnattendedStarterUtil.start(defaultPort, args, cliOptions)
    super.start(args)
  }

  /**
   * Overrides the base flow: instead of opening a project here, it sends the launch arguments
   * through processExternalCommandLine and acts on its exit code.
   */
  override suspend fun openProjectIfNeeded(args: List<String>, app: Application, cs: CoroutineScope, publisher: AppLifecycleListener) {
    val seed = 107227290562874L
    // appFrameCreated is reported inside a telemetry span so its duration is recorded.
    span(decryptString(862964880 - 11707, 862964880 + 3174, seed)) {
      publisher.appFrameCreated(args)
    }

    // The start-statistics event runs in its own coroutine on the given scope and does not hold up
    // command-line processing.
    cs.launch {
      LifecycleUsageTriggerCollector.onIdeStart()
    }

    // A null current directory is passed; relative project paths are later resolved against the
    // process working directory by ensureAbsolutePath.
    val projectInfo = processExternalCommandLine(args, null)

    val tcpLink = UnattendedHostManager.getInstance().remoteDevDirectLink()!!
    // The hook gets the application lifetime, so anything bound to it lives until the application
    // ends.
    if (projectInfo.exitCode == 0) {
      onConnectionInitialized(application.getLifetime(), tcpLink)
    }

    // The message is logged and printed to stdout; for help or errors it holds the text that
    // printHelpAndExitWithError or reportStartupException built.
    val projectInfoMessage = projectInfo.message
    if (projectInfoMessage != null) {
      logger.info(projectInfoMessage)
      println(projectInfoMessage)
    }

    // Close host
    if (projectInfo.exitCode != 0) {
      // invokeLater lets the current flow finish before the exit, which is forced, already
      // confirmed and without restart.
      application.invokeLater {
        application.exit(true, true, false)
      }
    }

    // Do not open a project here. It will be opened by `processExternalCommandLine`.
  }

  override fun canProcessExternalCommandLine() = true

  /**
   * Used when option 'p' is absent and also handed to UnattendedStarterUtil.start; subclasses can
   * override it.
   */
  open val defaultPort: RdPort
    get() = RdDefaults.DEFAULT

  /**
   * Hook with the application lifetime and the direct join link, called only when command-line
   * processing returned exit code 0; empty by default.
   */
  protected open fun onConnectionInitialized(lifetime: Lifetime, tcpLink: String) { }

  /**
   * Steps run in a fixed order: parse, read ports and address, collect ssh link values, start the
   * unattended mode, print and register links, optionally show a dialog, then open the project or
   * postpone the welcome frame. Any early failure returns a CliResult instead of throwing.
   */
  override suspend fun processExternalCommandLine(args: List<String>, currentDirectory: String?): CliResult {
    val seed = 94980633436057L

    // Prints a header, the error text and a footer to stderr, logs the throwable by its kind and
    // returns exit code 3; a null exception message appears as the text null in the concatenated
    // result.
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

    // Prints usage and returns exit code 1 with a message from the string table.
    fun reportUnparsableCommandLine(): CliResult =
      printHelpAndExitWithError(decryptString(-1726585110 - 63094, -1726716180 + 57861, seed), cliOptions)

    val cliParser = DefaultParser()
    val cliResult: CommandLine
    try {
      // DefaultParser rejects unknown options with a ParseException, which becomes the usage
      // result here.
      cliResult = cliParser.parse(cliOptions, args.toTypedArray())
    } catch (e: ParseException) {
      return reportUnparsableCommandLine()
    }

    // Show help
    if (cliResult.hasOption(decryptString(-1726585110 - 63093, -1726716180 + 63879, seed))) {
      return printHelpAndExitWithError(decryptString(-1726585110 - 63088, 1726716180 - 42888, seed), cliOptions)
    }

    logger.info(decryptString(-1726585110 - 63087, 1726716180 - 42426, seed))
    val unattendedHostMgr = UnattendedHostManager.getInstance()
    // For example, -p 5990 gives FixedPort(5990), no -p gives defaultPort, and -p abc throws
    // NumberFormatException and yields the usage result with code 1.
    val hostPort = try {
      cliResult.getOptionValue('p')?.toInt()?.let {
        FixedPort(it)
      } ?: defaultPort
    } catch (e: NumberFormatException) {
      return reportUnparsableCommandLine()
    }
    // A null address when 'l' is absent is passed on unchanged to initUnattendedMode; a failed
    // name resolution becomes exit code 3.
    val hostAddress = try {
      cliResult.getOptionValue('l')?.let { InetAddress.getByName(it) }
    } catch (e: Throwable) {
      return reportStartupException(e)
    }

    // Collects notes printed under the links; a host or user note is added only when that value
    // was found automatically.
    val links = mutableListOf<String>()
    val sshHost = getSshLinkHost(cliResult)
    sshHost.error?.let { links.add(it) }
    val sshUser = getSshLinkUser(cliResult)
    sshUser.error?.let { links.add(it) }

    var sshPort = 0
    val portRaw = try {
      cliResult.getOptionValue(decryptString(-1726585110 - 63090, 1726716180 - 39714, seed))?.toInt()
    } catch (e: NumberFormatException) {
      return reportUnparsableCommandLine()
    }
    // Without the port option, a note is both traced and added to the printed notes, and port 22
    // is used.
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

    // More than three positional arguments makes check throw IllegalStateException; this check
    // sits outside every try block in this method.
    check(cliResult.args.size <= 3) { decryptString(-1726585110 - 63086, -1726585110 - 61384, seed) }

    // Index 1 is the project path and index 2 the backend project path; a missing argument stays
    // null, and a relative one becomes absolute against the JVM working directory.
    val projectPath = cliResult.args.getOrNull(1).ensureAbsolutePath()
    val backendProjectPath = cliResult.args.getOrNull(2).ensureAbsolutePath()

    // Must succeed before remoteDevDirectLink is read below; any failure here returns exit code 3
    // and nothing is printed.
    val portAndAddress = try {
      unattendedHostMgr.initUnattendedMode(hostAddress, hostPort)
    } catch (e: Throwable) {
      return reportStartupException(e)
    }

    // The process id goes to stdout and to the log, so callers can locate the host process.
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
    // Without a project path, only the join link and notes are printed, and no ssh links are built
    // or registered.
    if (projectPath == null) {
      logger.info(decryptString(-1726585110 - 63105, 1726716180 - 57487, seed))

      prettyPrintLinks(tcpLink, null, null, links)
    } else {
      logger.info(decryptString(-1726585110 - 63104, 1726716180 - 46799, seed) + projectPath)

      // Both links are built from the same parameters: program home, project path, ssh host, ssh
      // port and ssh user.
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

      // The links are registered before they are printed.
      RemoteLinkRegistry.getInstance().registerSshLinks(httpLink, gatewayLink)
      prettyPrintLinks(tcpLink, httpLink, gatewayLink, links)
    }

    // Everything from here to project opening shares one catch, so a failure in the lookup, the
    // dialog or opening the project returns exit code 3.
    try {
      val reflectionArgs = ReflectionCache.packArgs(decryptString(-1726585110 - 63100, 1726585110 + 61169, seed))
      // The method is resolved from a numeric id together with this function's seed and invoked
      // with a null receiver and the packed arguments; its result is read as a nullable string.
      val reflectedMethod = ReflectionCache.resolveMethod(-7152438803112999670L, seed)
      val dialogSetting = try {
        reflectedMethod.invoke(null, *reflectionArgs) as String?
      } catch (e: InvocationTargetException) {
        // The reflective wrapper is removed, so reportStartupException logs the exception the
        // invoked method actually threw.
        throw e.targetException
      }
      // Only an explicit true counts; a null or false result skips the dialog.
      if (UnattendedHostManager.toBooleanWithNumerics(dialogSetting) == true) {
        // invokeAndWait blocks this coroutine until the modal dialog, which has one button, is
        // dismissed on the event thread.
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

      // The skip option, or a missing path, leads to postponing the welcome frame on the event
      // thread instead of opening anything.
      if (skipProjectOpening || projectPath == null) {
        application.invokeLater {
          LuxHostService.getInstance().postponeWelcomeFrameShowing()
        }
      } else {
        // Status renewal starts before the project opens; the backend path, possibly null, is
        // stored on the project under the link key afterwards.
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

  /**
   * An explicit option value is returned with no note. Otherwise getSshHostAddress is tried; on
   * success its address is used and a note naming it is built; on failure it is logged, the value
   * falls back to a table entry and the note stays null.
   */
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
  /**
   * Same flow as getSshLinkHost, using getUserName to find the value when the option is absent.
   */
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
  /**
   * ProcessCanceledException is tested first; in the platform it also implements
   * ControlFlowException, so swapping the branches would log it under the generic control-flow
   * message. Both of these kinds are logged without their throwable, and all others with it.
   */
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

  /**
   * Properties initialize in declaration order: the masks and key schedule must exist before the
   * table is decoded, and both arrays must exist before cliPrefix and canonicalCommandName call
   * decryptString.
   */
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

    /**
     * Slots are filled in order by decodeStringTable; each entry is still in its encrypted form.
     */
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Caches decrypted entries by slot, so each slot is decrypted at most once while it stays
     * cached.
     */
    private val decryptedStrings = arrayOfNulls<String>(59)

    @JvmField
    val cliPrefix: String = decryptString(-462693472, -462715667, 51720458876018L)

    @JvmField
    val canonicalCommandName: String = decryptString(-462693469, 462707448, 51720458876018L)

    @JvmStatic
    protected val logger: Logger = Logger.getInstance(UnattendedHostStarter::class.java)

    /**
     * Built once and shared by start, parsing and usage printing.
     */
    val cliOptions: Options = buildNoLobbyStarterCliOptions()

    internal const val RENEW_TIMEOUT = 300000L

    /**
     * Null stays null; for example, proj with a working directory of /home/u becomes /home/u/proj.
     */
    private fun String?.ensureAbsolutePath(): String? {
      return this?.let { path ->
        Paths.get(path).toAbsolutePath().toString()
      }
    }

    /**
     * Two blobs fill one 59-slot table: the first starts at slot 0, and the second continues at
     * the slot the first returns.
     */
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(59)
      val next = decodeBlob("7B*>\u000d\u0082\u00b4P\u00d2\u00aa\u00dd5\u009b|f\u00a7E\u00f7-\u00eb>l\u0091\u00e3\u0087?\u00a7'T\u00ba(\u00e0/M{\u00da\u00b2\u0006\u0024\u00ff\u00a5\u00c3\u00bb\u001b\u00ac\u0000\u00a59\u009c\u0009Y\u00c6@:\u00905\u00df\u000d\u00bbZ\u00a2\u00fc\u00b4\u0089\u0000\u000f,\u0095\u0003\u008bfR\u009f\u00ad\u000b\u00b5.\u00e1\u00b4\u0016\u00c7\u0000\u001d\u00acTk\u00a8\u00ab\u000e\u00d5\u0084\u0084'\u00af\u00b7\u0004I\u0003\u00cd\u009e\u0012\u0092\u00ec\u00bf\u00f3\u0022\u00ec\u00c6\u0013Y\u00ef\u00c5\u0004e\u0008\u001e\u00b9\u001c\u00b5T 2\u00cf\u0084\u00adH\u009c\u0082T\u00c4\u00b5Rp}*\u00eb\u00ee\u00fa\u00c9f\u007f\u00e8\u00b2\u00b7\u0099\u00c3\u001c\u00b8\u0003\u00f4\u00e9\u00ad\u00a4#x\u009cK\u00de\u00fcR!\u00cf\u00e5\u0095\u0084'\u00c8K\u0010\u009ePRK\u0090\u009d\u000d'[*ZFfE,]HM\u000f\u0093<~t\u008ft\u008er\u00da`\u00af\u0098zod\u00e3\u00b5\u001b\u009e5\u00bd\u0019\u00fe;\u0006U\u0080\u00c99\u00e11\u000c\u0091v\u0024\u00ca\u0090\u00c2t\u00b4\u00eb\u00f4\u00e6\u0022j\u00d6w\u0091\u0080)^u\u00f5\u00af\u00e8\u008a\u00ecZ\u001f\u00bfw&\u000d\u0016\u00ee\u000c\u00ec\u0082\u00b0\u00dd\u00f6N\u0013/d\u00df\u000c/r*9&\u00e5<b\u00aa\u0010\u0010\u00b5E|\u00c1\u0085\u009bU\u00fa\u0006\u00a48\u0018P#\u008f\u0080\u0080\u00c5\u0016i\u0008\u00dc\u001f\u0004\u00f5\u00ac\u00f4,\u00a4\u00ba\u00c0(\u009eR\u00c8\u00d0\u00fc\u0091Y\u00a6\u00a0\u009b\u00d2TO\u00f5\u0018\u0096\u008a\u0097W\u0012\u00d4\u00b4\u00bd\u00f6\u0013q.\u00cd(\u00a9Y\u001em\u00b1\u00f9\u0007{\u00e0\u0086\u0000\u0000\u0011V\u00daC\u00ac_\u00d3\u00bf\u00a4\u00d3\u00c8\u0007\u00a9\u0011C\u00adm\u00c6\u000c\u009c+\u001d;N\u00d7q\u0008!\u00fa[\u009d\u0012\u001c=\u008e\u0096\u00a3\u008a\u00d6S\u0082R\u00b5\u000a\u00d8\u0090\u009fe\u00be\u00b1\u000c-\u00det6\u00e0\u00ddU\u00e56o4d\u000b-\u001et.\u00e0\u00c6S\u0098>1\u00e0\u0000\u000a\u00d5D\u0024e\u000b+kM\u00ec\u00fb\u000etD\u0000\u00df\u00eds\u0002\u008e\u00b1/=\u00ca\u00ab\u001e\u000b`T\u0082\u0001\u0080\u00fe_\u009f\u00bf\u00d1\u00d0\u000e\u0006\u00df\u00a0\u00d2\u0093>\u0090eSZ\u00e4n\u00c9\u00e91\u0081\u00e6\u00d3UI3\u00bf\u008a\u000f\u0016\u00ad%U3u\u00eb\u00ee\u00e7\u00d3\u000d.\u007f\u00e8\u00b3X\u00c1\u00f2\u00e0\u0082,hvQ\u0013~J\u00f0O0i\u008f%\u001b\u0005\u00da\u00ec\u00acpA\u00172\u00da\u009b\u00b8\u00ce'\u00ad=7\u00f2\u0007,\u00a0\u00ba\u0096\u00a2\u00c9K\u00ce(\u00f7\u00ec\u0007\u0010\u00bc\u00c6\u0019\u008f\u00ceyf\u00cf\u0022\u0016\u00a2\u00d84\u00de\u00bah\u000dZ\u00f4;\u00da0\u00bf9\u0081\u0019\u0081\u0007\u00fai\u0000\u0000\u0000\u000d\u0013g\u00ac\u00dd\u0096\u0096_2\u001e\u0093%n\u009e\u001cY\u00bak\u00ad\u0012II\u0007\u00ddt4\u00ea\u00adI\u008co\u00b9\u00bbY\u00c8b\u0001\u0095\u0012\u00f2!w\u00fc\u0019\u008a\u00ee\u00bd\u00b8\u00d5\u008c\u0006'R\u00de\u0001\u00b5;\u00f87!\u00e7r\u0083\u00bf{u\u009b:\u00a2!\u001f\u00fc\u00ccS\u00far\u00b18\u008f\u00fc\u00d9\u000fz\u00ac:\u00d3\u008e9y5a\u00faA\u0080Y_D\u00cc!\u00e9\u00be\u00a54)\u00c5=\u00e4\u0087\u00b7\u00b9\u001dd\u0093\u00ed\u0097\u00fa\u00fa}\u0013H\u0095\u0097\u00fd\u009f\u00f6*S\u00c3\u00f79\u00ea\u0087\u00da\u00c7\u007f\u00bc_\u000c\u009cs\u00e1\u0098\u00b26J\u0009lQ\u00b4\u00c8\u00ff\u00f0s\u00c7\u00e3\u000dx\u0011\u00c1\u0013;O\u00ea\u0009\u00a8\u00e9\u00ef\u0089^\u001c\u00ac7\u00d5\u001c\u00c5\u007f\u00b3\u00c1\u0082\u00ac\u00df\u00ec\u00cc!9\u00b6\u00c9\u0080W\u00af\u00a3\u00ed\u00ad\u008f\u00f5\u0092\u0097\u008a\u0019\u0019\u001e\u00cf\u00a6\u009bO\u00cf_k\u00d1&T\u00df\u00c4\u00ab\u00a6t\u0082\u00f1\u00a15\u00b6RB\u009b\u001b8@\u00f9*\u00f9^\u009f\u0098\u00c5l\u0099\u0004c\u00ce<\u00e7\u0080\u00aa\u00a4\u00f6\u007fC\u00d1\u001d\u0013SG)\u00a2\u00fa\u0008\u007f*\u00a6\u00ae\u0087\u00e5\u0091Yu#\u008c(v\u00f2P\u0011zw>\u00fa\u0095\u0004\u00f3\u0094\u00de\u0015\u00ec\u0086\u00d9`\u00a0{\u00e6\u001d*-`\u00b9\u0004\u00b0\u008b\u0013\u001f\u001aD\u00cfkp^\u00de\u005cVR\u00af\u0007`i\u00af\u00a9\u0098x/\u009cl\u00f0l\u00a3U\u00d9%6qz.\u000bn\u00e6\u00d9\u00e5}\u008e\u00fe\u00a7\u009b\u00cf\u00a0\u000f\u00ea\u000a:\u00e3\u0015\u00c1Sqp>+O\u00f7\u009cr\u0096jU.\u0093o\u005c\u00bc.\u00dc#\u0091\u0089+\u00cc3\u00ffvO\u0008E\u0095\u0088#\u0095\u00b8\u00b2S\u00e0\u00ec\u00a4\u0085\u00d6\u0094O5\u00e3(Z\u00fe\u00bb\u00c8\u008b\u00e8\u00ef\u0097Eh\u0088\u00824\u00ce\u0002x\u000a^7\u008f\u00dd%\u0081\u00c30<\u00b0\u0001\u00ae8\u0097#g\u00c3\u00e6\u00f6\u00fa%\u00af\u00b3\u0009\u0087\u00bfzO\u00d5\u00c95\u001c8\u0007\u00a6\u00aa\u0085#\u00f4_WJ\u000f]\u00bf?\u00a6\u0091\u0081\u0016\u00d0\u00cb\u00f7\u00e3\u00ab\u0098B\u001f\u0019\u00a2UJ\u000e\u00e6\u00a5\u0005+\u0083VH\u0089O\u00c8=4\u00a7\u00d4\u00b0\u00f4\u0005X~\u0015k \u00b1!(\u0080\u00aat\u009a\u000b\u00a1Y\u00b2c8\u00b7\u0098\u00f1 \u0006G\u0086\u0011\u0004\u000f\u0080\u00b3T\u0018\u0099\u00c5\u00ed\u00a6\u0019\u0002p\u00ec'\u000f\u00a7\u00e1\u00b0\u008d\u009b\u00e2\u001a\u0093\u001f\u00a9D\u00b8\u0014t-\u00935\u0097q^\u005c3\u00a2,H\u00bf6\u00aa\u00f8\u00f8s{\u00f2\u0011\u0019`\u00c1\u0093\u000c\u000a\u00f4\u00c8i.H\u0097\u009e\u0001Qx\u00be", 4, 49, table, 0)
      decodeBlob("_*BVP\u0014\u001a_*BVP\u0014\u001a_*BVP\u0014\u001a_*BVP\u0014\u001a_*BVP\u0014\u001a_*BVP\u0014\u001a_*\u00ae\u0090\u00b2\u00df\u000b\u000c\u00a5k\u00c1u\u00f8~5zI\u0000\u00db\u00fctx\u0000\u00f0s\u0089@\u00e4v\u00c2\u00fb\u00d2\u000c\u00f8bR\u00ab\u0007}\u00c8\u00f8\u00e6<\u00ee\u000e\u00ec\u00a9!\u0080\u00e4\u008b\u000d\u0088*\u0004\u00ccH\u00d09", 43, 89, table, next)
      return table
    }

    // Splits a blob of length-prefixed segments and unmasks each into the next table slot
    private fun decodeBlob(blob: String, firstLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      // The first segment length is given by the caller; each later length is the character just
      // before that segment.
      var slot = start
      var length = firstLength
      var pos = 0
      while (true) {
        // The blob must end exactly on a segment boundary, otherwise substring throws
        // StringIndexOutOfBoundsException.
        val chars = blob.substring(pos, pos + length).toCharArray()
        for (i in chars.indices) {
          // The mask is picked by position within the segment, so it restarts at each segment;
          // position 8 uses mask index 1.
          chars[i] = (chars[i].code xor (key xor STRING_BLOB_MASKS[i % 7])).toChar()
        }
        table[slot++] = String(chars).intern()
        pos += length
        // Returns the next free slot, so a following blob can continue from there.
        if (pos >= blob.length) {
          return slot
        }
        length = blob[pos].code
        pos++
      }
    }

    // Decrypts a table entry on first use and caches the result
    private fun decryptString(id: Int, key: Int, seed: Long): String {
      // Only the low 32 bits of the seed are used, both to find the slot and to mix the key.
      val salt = seed.toInt()
      // The result keeps 16 bits, so it must land inside the 59 filled slots; the null assertion
      // below throws if it does not.
      val index = (id xor salt xor 0xffffefeb.toInt()) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The starting shift depends on the low byte of the entry's first encrypted character.
      val shift = STRING_KEY_SCHEDULE[chars[0].code and 0xff]
      val mixedKey = key xor salt
      // Two byte keys are kept: one from the low byte of key xor salt for even positions, one from
      // the next byte for odd positions. Each has the shift subtracted and is wrapped into 0..255,
      // so 20 minus 35 gives -15 and then 241.
      var evenKey = (mixedKey and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // After each character, its key is rotated right by 3 within eight bits and xored with the
      // decrypted character, so every key depends on the earlier characters at the same parity.
      // For example, key 1 rotates to 32 before the xor.
      for (i in chars.indices) {
        if (i % 2 == 0) {
          chars[i] = (chars[i].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[i].code) and 0xff
        } else {
          chars[i] = (chars[i].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[i].code) and 0xff
        }
      }
      // The interned result is cached, so later calls with the same slot return at once.
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}

/**
 * The value is never null. error is set only when the value was found automatically and that
 * lookup succeeded, and it then serves as a printed note.
 */
internal class OptionWithError(val value: String, val error: String? = null)

// The common remote-dev options, and those of a host without a lobby: help, the ssh link values, skipping the project
private fun buildNoLobbyStarterCliOptions(): Options {
  /**
   * Starts from the shared remote-mode options; 'p' and 'l', read by processExternalCommandLine,
   * are not added in this function.
   */
  val options = UnattendedStarterUtil.buildCommonRemoteModeCliOptions()
  options.addOption(Option.builder("h").longOpt("help").desc("Print this help").build())
  options.addOption(Option.builder().longOpt("ssh-link-host").hasArg().argName("host")
                      .desc("Host in the http and Gateway links (default: this machine's address)").build())
  options.addOption(Option.builder().longOpt("ssh-link-user").hasArg().argName("user")
                      .desc("User in the http and Gateway links (default: the current user)").build())
  options.addOption(Option.builder().longOpt("ssh-link-port").hasArg().argName("port")
                      .desc("Ssh port in the http and Gateway links (default: 22)").build())
  options.addOption(Option.builder().longOpt("skip-project").desc("Start without opening the project").build())
  return options
}

/**
 * Prints usage with the command prefix and canonical command name to stdout. It does not exit by
 * itself; the exit comes from openProjectIfNeeded seeing code 1.
 */
private fun printHelpAndExitWithError(message: String, options: Options): CliResult {
  HelpFormatter().printHelp("${UnattendedHostStarter.cliPrefix} ${UnattendedHostStarter.canonicalCommandName} [options] " +
                            "[<project path> [<backend project path>]]", options)
  return CliResult(1, message)
}

/**
 * Prints inside an 80-character border of stars; null links are omitted, and notes follow in
 * insertion order.
 */
private fun prettyPrintLinks(tcpLink: String, httpLink: String?, gatewayLink: String?, notes: List<String>) {
  val border = "*".repeat(80)
  println(border)
  println("Join link: $tcpLink")
  httpLink?.let { println("Http link: $it") }
  gatewayLink?.let { println("Gateway link: $it") }
  notes.forEach { println(it) }
  println(border)
}

// The first IPv4 address of a network interface that is up and not the loopback
private fun getSshHostAddress(): String =
  NetworkInterface.networkInterfaces().toList()
    .filter { it.isUp && !it.isLoopback }
    .flatMap { it.inetAddresses.toList() }
    .firstOrNull { it is Inet4Address }?.hostAddress
  ?: throw IllegalStateException("no network interface has an address")

/**
 * A missing or blank user.name throws IllegalStateException, which getSshLinkUser logs as a
 * warning before using its fallback.
 */
private fun getUserName(): String =
  System.getProperty("user.name")?.takeIf { it.isNotBlank() } ?: throw IllegalStateException("the user name is not known")

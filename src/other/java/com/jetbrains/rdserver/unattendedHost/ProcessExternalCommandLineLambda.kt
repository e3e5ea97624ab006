/*
 * Handles a request from an external command line to open the settings dialog, open the plugin
 * manager, or run one of three actions through a ShowDialogStarter, and reports the outcome as a
 * CliResult. invoke compares the requested name, in order, with strings returned by decodeString;
 * each matching branch ends in CliResult.OK, and an unmatched or null name shows an error dialog
 * and returns exit code 1. The companion's init block fills a 15-slot array of encrypted strings.
 * decodeString decrypts a slot on first use and caches it in a parallel array, so later calls
 * reuse the interned result.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.CommonBundle
import com.intellij.ide.CliResult
import com.intellij.ide.actions.ShowSettingsUtilImpl
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.options.ShowSettingsUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.util.application

import kotlinx.coroutines.CoroutineScope

/**
 * Opens the dialog or runs the action requested from an external command line.
 * An unknown or missing request is reported in an error dialog and yields a failing result.
 */
internal class ProcessExternalCommandLineLambda(_requestedDialog: String?, starter: ShowDialogStarter) {
  /**
   * Null when no dialog was named; null equals no branch value, so it reaches the else branch,
   * where a decoded fallback stands in for it in the message.
   */
  private val requestedDialog = _requestedDialog
  private val starter = starter

  suspend operator fun invoke(scope: CoroutineScope): CliResult {
    // toInt keeps only the low 32 bits of STRING_KEY, and every decodeString call below gets this
    // same key.
    val key = STRING_KEY.toInt()
    return when (this.requestedDialog) {
      decodeString(-1267577970 - 18914, -1267577970 - 4282, key) -> {
        // The default project, not any opened one, is the settings context.
        val project = application.serviceAsync<ProjectManager>().defaultProject
        val configurableGroups = ShowSettingsUtilImpl.getConfigurableGroups(project, true)
        ShowSettingsUtil.getInstance().showSettingsDialog(project, *configurableGroups)
        CliResult.OK
      }
      decodeString(-1267577970 - 18913, -1267577970 - -2765, key) -> {
        val project = application.serviceAsync<ProjectManager>().defaultProject
        val configurable = PluginManagerConfigurable()
        // The finally block runs disposeUIResources even when editConfigurable throws, so the
        // configurable's UI is released on every path.
        try {
          ShowSettingsUtil.getInstance().editConfigurable(project, configurable)
        }
        finally {
          configurable.disposeUIResources()
        }
        CliResult.OK
      }
      decodeString(-1267577970 - 18912, 1267577970 + 7546, key) -> {
        // OK is returned as soon as invokeAction returns, whatever the action itself does.
        starter.invokeAction(decodeString(-1267577970 - 18915, -1267577970 - 9511, key))
        CliResult.OK
      }
      decodeString(-1267577970 - 18911, 1267577970 + 7473, key) -> {
        starter.invokeAction(decodeString(-1267577970 - 18922, 1267577970 + 12328, key))
        CliResult.OK
      }
      decodeString(-1267577970 - 18918, -1267577970 - 4858, key) -> {
        starter.invokeAction(decodeString(-1267577970 - 18921, -1267577970 - 3622, key))
        CliResult.OK
      }
      else -> {
        // The bundle message is built from a decoded key plus the requested name, or a decoded
        // fallback when the name is null.
        val message = CodeWithMeUnattendedHostBundle.message(
          decodeString(-1267577970 - 18920, 1267577970 + 12060, key),
          this.requestedDialog ?: decodeString(-1267577970 - 18919, -1267577970 - 13457, key)
        )
        // The modal error dialog is shown before the failing result is returned.
        Messages.showErrorDialog(message, CommonBundle.message(decodeString(-1267577970 - 18926, -1267577970 - 8731, key)))

        // Exit code 1 carries the same text the dialog showed.
        CliResult(1, message)
      }
    }
  }

  companion object {

    private const val STRING_KEY = 82659673004478L

    // Per-position xor values used when unpacking the encrypted string blocks
    private val BLOCK_KEYS = intArrayOf(81, 81, 109, 84, 90, 23, 12)

    // Substitution applied to the first character of an encrypted string to derive its start keys
    private val SUBSTITUTION_TABLE = intArrayOf(
      76, 90, 227, 43, 104, 32, 60, 219, 72, 96,
      169, 21, 56, 97, 123, 134, 179, 85, 142, 234,
      47, 83, 221, 95, 63, 55, 137, 31, 48, 82,
      191, 156, 245, 138, 213, 187, 240, 128, 173, 28,
      100, 18, 157, 148, 232, 224, 215, 112, 103, 170,
      37, 102, 12, 163, 233, 178, 193, 35, 231, 181,
      110, 89, 113, 98, 161, 140, 212, 226, 197, 69,
      93, 25, 45, 144, 2, 57, 23, 101, 38, 159,
      164, 223, 81, 195, 198, 209, 162, 114, 62, 42,
      116, 105, 246, 119, 125, 16, 149, 239, 210, 167,
      44, 17, 78, 24, 211, 214, 5, 6, 54, 9,
      244, 171, 220, 228, 86, 107, 252, 204, 180, 121,
      253, 143, 175, 129, 27, 207, 251, 73, 205, 194,
      146, 108, 249, 3, 118, 158, 39, 243, 183, 235,
      165, 255, 248, 174, 36, 41, 53, 192, 176, 185,
      49, 184, 74, 99, 130, 94, 84, 59, 61, 80,
      19, 196, 0, 141, 65, 51, 92, 75, 236, 133,
      186, 238, 11, 222, 126, 203, 14, 225, 106, 199,
      88, 168, 4, 77, 230, 70, 172, 202, 13, 135,
      34, 208, 139, 115, 254, 66, 229, 10, 91, 182,
      33, 160, 64, 109, 151, 52, 206, 189, 217, 29,
      111, 15, 177, 237, 216, 132, 127, 26, 71, 218,
      124, 68, 145, 58, 136, 117, 152, 22, 30, 1,
      190, 241, 154, 20, 250, 131, 155, 242, 67, 201,
      40, 147, 50, 120, 150, 153, 87, 122, 7, 79,
      188, 46, 247, 8, 200, 166
    )

    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    /**
     * Segments are read in two passes, each with its own block key and first segment length; the
     * loop stops after the second pass runs out of data.
     */
    init {
      // Each block is a sequence of segments; every segment is followed by the length of the next one
      val strings = arrayOfNulls<String>(15)
      var count = 0
      var data = ""
      var dataLength = data.length
      var segmentLength = 8
      var index = -1
      var blockKey = 55
      var secondBlock = false
      while (true) {
        // index starts at -1, and this increment moves it past the length character, or to 0 at
        // the start of a block.
        index++
        val chars = data.substring(index, index + segmentLength).toCharArray()
        for (i in chars.indices) {
          // Each character is xored with the block key and a per-position value that repeats every
          // 7 characters of the segment.
          chars[i] = (chars[i].code xor (blockKey xor BLOCK_KEYS[i % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        index += segmentLength
        if (index < dataLength) {
          segmentLength = data[index].code
          continue
        }
        if (secondBlock) {
          break
        }
        secondBlock = true
        data = ""
        dataLength = data.length
        segmentLength = 2
        index = -1
        blockKey = 29
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(15)
    }

    // Decrypts the string selected by index and key, caching the result
    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // Masked to 16 bits; the result must fall in 0..14, or the array access fails.
      val slot = (index xor key xor 0x5812) and 0xffff
      if (decodedStrings[slot] == null) {
        val chars = encryptedStrings[slot]!!.toCharArray()
        // The substitution is looked up with only the low byte of the first character.
        val shift = SUBSTITUTION_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Even positions start from the low byte of the seed xor key, and odd positions start from
        // the next byte. Each is reduced by the shift and wrapped into 0..255. For example, a low
        // byte of 10 with a shift of 30 gives 236.
        var evenKey = (mixed and 0xff) - shift
        if (evenKey < 0) {
          evenKey += 256
        }
        var oddKey = ((mixed and 0xffff) ushr 8) - shift
        if (oddKey < 0) {
          oddKey += 256
        }
        for (i in chars.indices) {
          if (i % 2 == 0) {
            chars[i] = (chars[i].code xor evenKey).toChar()
            // The key is rotated right by 3 within 8 bits and then xored with the decoded
            // character, so each key depends on the earlier decoded characters of the same parity.
            // For example, a key of 1 rotates to 32.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        decodedStrings[slot] = String(chars).intern()
      }
      return decodedStrings[slot]!!
    }
  }

}

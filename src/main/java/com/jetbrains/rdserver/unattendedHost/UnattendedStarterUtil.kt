/*
 * Prepares and starts the unattended remote-development host mode. premain settles the New UI
 * value for the session, from a property read through a reflected call or, failing that, from a
 * marker file in the config directory. It records in needsToStoreNewUiInStart whether that value
 * differs from the current one, then switches UnattendedHostManager into unattended mode. start
 * must run after premain, since it reads that flag: it applies initial settings through reflected
 * calls, stores the New UI choice on the EDT if flagged, parses -l and -p, hands them to Restarter
 * and the host manager, and prints the direct link. Most texts come from decryptString, which
 * decrypts entries of a table built once by unpackStrings and caches each result.
 */
package com.jetbrains.rdserver.unattendedHost

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.IconManager
import com.intellij.ui.NewUiValue
import com.intellij.util.Restarter
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.ReflectionCache
import com.jetbrains.rdserver.ports.FixedPort
import com.jetbrains.rdserver.ports.RdPort

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.InetAddress
import java.nio.file.Files

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.commons.cli.DefaultParser
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options

internal object UnattendedStarterUtil {
  // Encrypted string table and the lazily filled cache of its decrypted entries
  private val encryptedStrings: Array<String?> = unpackStrings()
  /**
   * Cache of decrypted entries, filled on first use per slot. It is sized like the table from
   * unpackStrings, so every index that decryptString derives must fall in 0..28.
   */
  private val decryptedStrings = arrayOfNulls<String>(29)

  private val logger = Logger.getInstance(UnattendedStarterUtil::class.java)

  /**
   * Set only by premain when the session's New UI value differs from the current one. start reads
   * it to decide whether to persist that value, so premain has to run before start.
   */
  internal var needsToStoreNewUiInStart = false

  internal fun premain() {
    // Only the low 32 bits of this seed reach decryptString through toInt, but invokeResolved
    // receives the full Long.
    val seed = 79351728411372L

    val propertyArguments = ReflectionCache.packArgs(
      decryptString(2087289750 + (-7350).toChar().code, -2087289750 + -(-7697).toChar().code, seed.toInt())
    )
    // The reflected call's result is cast to String?, so a non-string return would throw
    // ClassCastException here. A null result simply leads toBooleanWithNumerics to yield null or a
    // value.
    val propertyValue = invokeResolved(propertyArguments, -7941974230029711233L, seed) as String?
    var newUi = UnattendedHostManager.toBooleanWithNumerics(propertyValue)

    // An explicit property value wins. The marker check below runs only when the property gave no
    // boolean.
    if (newUi != null) {
      logger.info(
        decryptString(2087289750 + (-7349).toChar().code, 2087289750 + (-22440).toChar().code, seed.toInt()) + newUi +
        decryptString(2087289750 + (-7348).toChar().code, 2087289750 + (-11883).toChar().code, seed.toInt())
      )
    }
    else {
      val configDir = PathManager.getConfigDir()
      val marker = configDir.resolve(
        decryptString(2087289750 + (-7347).toChar().code, 2087289750 + (-16370).toChar().code, seed.toInt())
      )
      // With no marker file in the config directory, New UI is forced on. If the marker exists and
      // no property was given, newUi stays null and the current UI setting is left untouched.
      if (!Files.exists(marker)) {
        logger.info(decryptString(2087289750 + (-7345).toChar().code, -2087289750 + -(-6936).toChar().code, seed.toInt()))
        newUi = true
      }
    }

    // The override and the later store happen only on a real change. When newUi already matches
    // ExperimentalUI.isNewUI(), nothing is overridden and start skips storeNewUiChoice.
    if (newUi != null && newUi != ExperimentalUI.isNewUI()) {
      NewUiValue.overrideNewUiForOneRemDevSession(newUi)
      needsToStoreNewUiInStart = true
    }

    // Runs on every path, whether or not a New UI value was found.
    UnattendedHostManager.getInstance().setUnattendedMode(true)
  }

  @Suppress("DuplicatedCode")
  private fun setupInitialConfiguration() {
    val seed = 108714571847761L
    logger.info(decryptString(-359656080 - -5867, 359656080 - 19460, seed.toInt()))

    // All three reflected calls use the same method key with two arguments each. Only the first
    // depends on shouldTrustAllProjects; the other two run unconditionally.
    if (UnattendedHostManager.shouldTrustAllProjects) {
      invokeResolved(
        ReflectionCache.packArgs(
          decryptString(-359656080 - -5866, 359656080 - 18813, seed.toInt()),
          decryptString(-359656080 - -5861, 359656080 - 15837, seed.toInt())
        ),
        -2507191543619424552L, seed
      )
    }

    invokeResolved(
      ReflectionCache.packArgs(
        decryptString(-359656080 - -5860, -359656080 - -3950, seed.toInt()),
        decryptString(-359656080 - -5863, -359656080 - -25991, seed.toInt())
      ),
      -2507191543619424552L, seed
    )
    invokeResolved(
      ReflectionCache.packArgs(
        decryptString(-359656080 - -5862, -359656080 - -26017, seed.toInt()),
        decryptString(-359656080 - -5857, 359656080 - 3503, seed.toInt())
      ),
      -2507191543619424552L, seed
    )
  }

  /**
   * Parses with stopAtNonOption set to true, so -l and -p are consumed with their values and
   * parsing stops at the first token it does not recognize. That token and everything after it are
   * returned. For example, ["-p", "5990", "foo"] gives ["foo"].
   */
  internal fun stripRemoteDevArguments(args: List<String>): Array<String> {
    val parser = DefaultParser()
    val defaultOptionSet = buildCommonRemoteModeCliOptions()
    return parser.parse(defaultOptionSet, args.toTypedArray(), true).args
  }

  /**
   * With overrideOptionSet null, the common -l/-p set is parsed leniently. With an override,
   * parsing is strict, so an unknown option throws from the parser before the port or host address
   * is read.
   */
  internal suspend fun start(defaultPort: RdPort, args: List<String>, overrideOptionSet: Options? = null) {
    val seed = 73301582691203L

    // In a headless environment the icon manager is activated explicitly before any setup that may
    // need icons.
    if (application.isHeadlessEnvironment) {
      IconManager.activate(null)
    }

    // Order matters here: initial settings are applied and the install path is checked before the
    // New UI choice is stored and the arguments are parsed.
    setupInitialConfiguration()

    CustomInstallPathHelper.checkPath()

    if (needsToStoreNewUiInStart) {
      // storeNewUiChoice runs on the EDT with ModalityState.any(), so it is not held back by an
      // open modal dialog. start suspends until it finishes.
      withContext(Dispatchers.EDT + ModalityState.any().asContextElement()) {
        storeNewUiChoice()
      }
    }

    val parser = DefaultParser()
    val optionSet = overrideOptionSet ?: buildCommonRemoteModeCliOptions()
    val cmd = parser.parse(optionSet, args.toTypedArray(), overrideOptionSet == null)

    // The -p value goes through toInt, so a non-numeric value throws NumberFormatException. When
    // -p is absent, the caller's defaultPort is used.
    val cmdPort = cmd.getOptionValue('p')
    val port = cmdPort?.toInt()?.let { FixedPort(it) } ?: defaultPort
    val cmdHostAddressOption = cmd.getOptionValue('l')
    // InetAddress.getByName may resolve a host name and throws UnknownHostException if it cannot.
    // Without -l, the address stays null and initUnattendedMode receives null.
    val hostAddress: InetAddress? = if (cmdHostAddressOption != null) InetAddress.getByName(cmdHostAddressOption) else null

    // Arguments handed to the restarted application
    val restarterArgs = mutableListOf(decryptString(624155340 - 2861, 624155340 - 4786, seed.toInt()))
    // A restart repeats only the -l and -p values actually given. Each one is added as a flag text
    // followed by the raw value, after the fixed first argument.
    if (cmdHostAddressOption != null) {
      restarterArgs.addAll(listOf(decryptString(624155340 - 2862, 624155340 + 7727, seed.toInt()), cmdHostAddressOption))
    }
    if (cmdPort != null) {
      restarterArgs.addAll(listOf(decryptString(624155340 - 2863, 624155340 + 2887, seed.toInt()), cmdPort))
    }
    Restarter.setMainAppArgs(restarterArgs)

    // Must come after the port and address are known, because remoteDevDirectLink below depends on
    // the initialized mode.
    UnattendedHostManager.getInstance().initUnattendedMode(hostAddress, port)

    // The !! throws NullPointerException if the manager produced no link.
    val remoteDevLink = UnattendedHostManager.getInstance().remoteDevDirectLink()!!
    val readyMessage = decryptString(624155340 - 2864, -624155340 - -17308, seed.toInt()) + remoteDevLink
    // The link goes both to standard output and to the log, each with its own prefix.
    println(readyMessage)
    logger.info(decryptString(624155340 - 2865, -624155340 - 3486, seed.toInt()) + remoteDevLink)
  }

  // Stores the New UI choice that premain made for this session, so that the marker exists from then on
  private suspend fun storeNewUiChoice() {
    ExperimentalUI.setNewUI(ExperimentalUI.isNewUI())
  }

  /**
   * Builds a new Options on each call, with two options, "l" and "p", that each take one argument.
   * Their long names, descriptions and argument names all come from decryptString. start and
   * stripRemoteDevArguments both rely on these short names.
   */
  internal fun buildCommonRemoteModeCliOptions(): Options {
    val seed = 70388994955919L
    val optionSet = Options()
    optionSet.addOption(
      Option.builder("l").longOpt(decryptString(1224062730 - 2165, 1224062730 - 9304, seed.toInt()))
        .desc(decryptString(1224062730 - 2166, -1224062730 - -11293, seed.toInt()))
        .hasArg()
        .argName(decryptString(1224062730 - 2159, 1224062730 + 7392, seed.toInt()))
        .build()
    )
    optionSet.addOption(
      Option.builder("p").longOpt(decryptString(1224062730 - 2160, 1224062730 - 3086, seed.toInt()))
        .desc(decryptString(1224062730 - 2161, 1224062730 + 16848, seed.toInt()))
        .hasArg()
        .argName(decryptString(1224062730 - 2162, -1224062730 - -1659, seed.toInt()))
        .build()
    )
    return optionSet
  }

  // Resolves a static method by its key and calls it, unwrapping exceptions thrown by the target
  private fun invokeResolved(arguments: Array<out Any?>, methodKey: Long, seed: Long): Any? {
    val method: Method = ReflectionCache.resolveMethod(methodKey, seed)
    try {
      // The null receiver means only static methods can be targets. Each element of arguments
      // becomes one parameter.
      return method.invoke(null, *arguments)
    }
    catch (e: InvocationTargetException) {
      // Rethrows the exception thrown by the target itself, so callers see it instead of the
      // reflection wrapper.
      throw e.targetException
    }
  }

  // Splits the two masked blobs into the encrypted string table.
  // The first chunk of each blob has a fixed length, every further chunk is prefixed by its length.
  private fun unpackStrings(): Array<String?> {
    val strings = arrayOfNulls<String>(29)
    var count = 0
    var blob = "\u00ef\u001d#6\u0083\u00c3\u0085h\u00cf\u001c|\u0006\u0098d\u0018\u00eau\u00ca\u00dcEC\u00d4\u00c3^\u00ce'\u00ba\u008c,O\u001ebh\u00f3\u00d50\u00dc\u00f3\u00efk\u0011A\u0019\u00fc\u00f5\u00d0;9[~\u00adH\u00e1\u0095x\u009c\u00a1^\u00cf\u00e8\u00a8\u00eb\u001a!\u0098\u0011\u00f0\u00e2\u00de\u00b3.\u00d8\u00fd1'\u00c9\u00bd/?+*\u0099\u00e4\u0019k\u00b4]\u0080\u00b9:t\u0015.C\u008e\u0085\u0007\u00ab\u00b4\u00a0\u00bd\u00db\u00d0\u00f2\u00ed\u00f5\u0011\u00a6\u009b\u0000,\u0009\u00c9V9\u00d5\u00fcGv\u001a\u00cdM\u00f2\u00dah@]\u00cf\u0003\u00eb'BK0\u00c5\u00eb\u00dc\u00da\u001f\u000b\u00a1\u0087\u00dc\u00ae*\u00c5\u0095g\u00b1n8\u00ec\u009a\u00a3\u00970\u0017\u00ee\u0024W@\u0098_)\u009b\u00fa\u00bf\u0002]\u00abW[+q\u00e5\u00e5S-\u0089\u00acM\u00a3\u00ab\u00ca\u0001\u00e6RQU\u00e8K\u008eE\u0096\u00dd'\u0083\u00dcVP\u00e0v]\u00de\u0017zh\u00e5\u00b3\u000c\u00a9l\u0003LD\u008dD\u00d0\u00ddl\u00a4\u009f\u00b2\u00f2Wn\u00ee?\u0004O\u0083\u00ed\u001e\u0016o\u00a5GE\u0018\u00ca\u00fa\u0012V\u00d6h\u00a6~x\u0099\u0093\u000d\u00deI\u0022\u00c1\u00d5\u0004_\u0009\u00efO&%\u0099\u000e\u00c2,=\u0083\u000cR\u00e7\u00ff!.\u0000\u000e\u000b\u00e6\u0086\u0014J~\u00c9\u00088\u00c3J\u0010\u00b3\u0013'\u00c8|\u0081\u00e5\u00ce\u00d1o5\u0005K\u00ac\u0024\u009cW\u0000\u0000\u0000\u000d\u00f0\u00d5\u00c4+{d\u00a5\u0099\u00809\u00f0B\u000e\u000a\u0019\u0010L\u00d4LL\u0085\u00a4\u00b8\u00d2\u0006k\u00cc\u001eI\u00989-\u00c8\u00ab\u00e7\u00e4\u001f\u009dM\u00a7f\u00e1W\u00bf\u00aa\u0012\u0003\u00d7Ep|z\u00b0\u00e0n\u00aaiU\u00af\u00b1\u000d\u00e5\u0087\u00bfcg\u00db\u001e\u00bb\u00a4\u0024\u000c/zsX\u00c3\u000bs\u001d\u008fx\u00c2&a\u00f2\u008dL\u00a0\u0000\u0008Y\u00932ui\u00dc\u00df\u00ef4\u0013\u00cf\u00e4TF#\u0006\u00e0'\u00dc\u0009\u0022\u008a\u00a2\u00d8\u00a2\u0004\u008a\u001b\u00fd\u00b5\u008dxr\u00b6\u00b1\u00efc\u00eb9,\u0019\u009eZ\u00e2W\u0099\u00ef\u00f6J'p{\u00af\u0083\u0082\u000e,8s3\u00d1\u0002\u00b3\u00d2\u0004Q\u009f\u00ad2!Mk\u000a\u00ac\u000a\u00fd~\u00dc\u00af]P\u00cc\u0094y\u00c2m\u00998\u00ef\u00a1\u00c1\u0003\u001e4\u00d5~\u0087a\u0001\u00bf\u0001\u00ee@\u0004\u0017\u00b7e7"
    // The first chunk of the first blob is read with this fixed length. After that, the character
    // just past each chunk gives the next chunk's length.
    var chunkLength = 25
    var position = -1
    var mask = 64
    // Each pass unmasks one chunk into the next slot. position is incremented first so that it
    // skips the length character. When the first blob runs out, the loop switches once to the
    // four-character second blob with mask 15, and it stops after that blob ends. More than 29
    // chunks in total would overflow the array.
    while (true) {
      position++
      strings[count++] = unmaskChunk(blob.substring(position, position + chunkLength), mask)
      position += chunkLength
      if (position < blob.length) {
        chunkLength = blob[position].code
        continue
      }
      if (mask == 15) {
        break
      }
      blob = "*~\u001f)"
      chunkLength = 4
      position = -1
      mask = 15
    }
    return strings
  }

  private fun unmaskChunk(chunk: String, mask: Int): String {
    val chars = chunk.toCharArray()
    for (index in chars.indices) {
      // The salt cycles with period 7 over the chunk index. For example, with mask 64, index 8
      // takes salt 9, so that character is XORed with 64 xor 9 = 73.
      val salt = when (index % 7) {
        0 -> 93
        1 -> 9
        2 -> 104
        3 -> 94
        4 -> 18
        5 -> 101
        else -> 126
      }
      chars[index] = (chars[index].code xor (mask xor salt)).toChar()
    }
    // Interning makes equal unmasked chunks share one String instance.
    return String(chars).intern()
  }

  private fun decryptString(id: Int, key: Int, seed: Int): String {
    // Only the low 16 bits of id xor seed xor the constant are used as the slot. A slot outside
    // 0..28 throws ArrayIndexOutOfBoundsException, and an empty table slot throws
    // NullPointerException through the !! below.
    val index = (id xor seed xor 0xfffff40c.toInt()) and 0xffff
    if (decryptedStrings[index] == null) {
      val chars = encryptedStrings[index]!!.toCharArray()
      // The low byte of the first encrypted character picks a shift from this fixed 256-way table.
      // Byte 255 falls to the else branch.
      val shift = when (chars[0].code and 0xff) {
        0 -> 15
        1 -> 198
        2 -> 173
        3 -> 133
        4 -> 79
        5 -> 141
        6 -> 26
        7 -> 113
        8 -> 124
        9 -> 86
        10 -> 132
        11 -> 227
        12 -> 187
        13 -> 205
        14 -> 77
        15 -> 104
        16 -> 43
        17 -> 12
        18 -> 254
        19 -> 121
        20 -> 28
        21 -> 0
        22 -> 88
        23 -> 183
        24 -> 98
        25 -> 192
        26 -> 166
        27 -> 39
        28 -> 231
        29 -> 177
        30 -> 126
        31 -> 19
        32 -> 50
        33 -> 160
        34 -> 31
        35 -> 234
        36 -> 95
        37 -> 47
        38 -> 41
        39 -> 36
        40 -> 73
        41 -> 46
        42 -> 40
        43 -> 110
        44 -> 129
        45 -> 143
        46 -> 123
        47 -> 195
        48 -> 80
        49 -> 51
        50 -> 69
        51 -> 255
        52 -> 194
        53 -> 125
        54 -> 56
        55 -> 170
        56 -> 239
        57 -> 217
        58 -> 70
        59 -> 213
        60 -> 157
        61 -> 246
        62 -> 44
        63 -> 32
        64 -> 119
        65 -> 62
        66 -> 112
        67 -> 207
        68 -> 21
        69 -> 7
        70 -> 151
        71 -> 229
        72 -> 122
        73 -> 226
        74 -> 215
        75 -> 24
        76 -> 55
        77 -> 240
        78 -> 114
        79 -> 5
        80 -> 85
        81 -> 17
        82 -> 188
        83 -> 38
        84 -> 97
        85 -> 100
        86 -> 128
        87 -> 185
        88 -> 212
        89 -> 75
        90 -> 155
        91 -> 42
        92 -> 175
        93 -> 139
        94 -> 16
        95 -> 106
        96 -> 54
        97 -> 210
        98 -> 136
        99 -> 142
        100 -> 23
        101 -> 197
        102 -> 109
        103 -> 52
        104 -> 252
        105 -> 181
        106 -> 102
        107 -> 176
        108 -> 99
        109 -> 137
        110 -> 241
        111 -> 214
        112 -> 94
        113 -> 167
        114 -> 116
        115 -> 103
        116 -> 65
        117 -> 93
        118 -> 53
        119 -> 66
        120 -> 218
        121 -> 18
        122 -> 237
        123 -> 34
        124 -> 118
        125 -> 78
        126 -> 9
        127 -> 238
        128 -> 76
        129 -> 35
        130 -> 111
        131 -> 236
        132 -> 14
        133 -> 4
        134 -> 251
        135 -> 134
        136 -> 84
        137 -> 144
        138 -> 68
        139 -> 89
        140 -> 174
        141 -> 163
        142 -> 120
        143 -> 186
        144 -> 131
        145 -> 105
        146 -> 169
        147 -> 200
        148 -> 211
        149 -> 49
        150 -> 91
        151 -> 172
        152 -> 244
        153 -> 82
        154 -> 72
        155 -> 30
        156 -> 178
        157 -> 92
        158 -> 13
        159 -> 154
        160 -> 253
        161 -> 67
        162 -> 216
        163 -> 11
        164 -> 233
        165 -> 63
        166 -> 81
        167 -> 25
        168 -> 199
        169 -> 29
        170 -> 90
        171 -> 193
        172 -> 232
        173 -> 140
        174 -> 158
        175 -> 180
        176 -> 179
        177 -> 182
        178 -> 57
        179 -> 245
        180 -> 61
        181 -> 8
        182 -> 242
        183 -> 148
        184 -> 64
        185 -> 37
        186 -> 191
        187 -> 3
        188 -> 45
        189 -> 33
        190 -> 189
        191 -> 209
        192 -> 235
        193 -> 20
        194 -> 145
        195 -> 127
        196 -> 248
        197 -> 96
        198 -> 159
        199 -> 162
        200 -> 156
        201 -> 164
        202 -> 60
        203 -> 150
        204 -> 224
        205 -> 130
        206 -> 147
        207 -> 22
        208 -> 249
        209 -> 101
        210 -> 206
        211 -> 117
        212 -> 58
        213 -> 204
        214 -> 190
        215 -> 152
        216 -> 115
        217 -> 171
        218 -> 161
        219 -> 149
        220 -> 83
        221 -> 168
        222 -> 202
        223 -> 87
        224 -> 184
        225 -> 225
        226 -> 135
        227 -> 107
        228 -> 219
        229 -> 196
        230 -> 10
        231 -> 228
        232 -> 222
        233 -> 230
        234 -> 2
        235 -> 203
        236 -> 71
        237 -> 250
        238 -> 108
        239 -> 220
        240 -> 243
        241 -> 153
        242 -> 247
        243 -> 1
        244 -> 221
        245 -> 146
        246 -> 208
        247 -> 59
        248 -> 165
        249 -> 48
        250 -> 138
        251 -> 223
        252 -> 201
        253 -> 74
        254 -> 6
        else -> 27
      }
      // The low byte of key xor seed becomes the starting key for even positions, and bits 8 to 15
      // become the key for odd positions. Each has the shift subtracted and wraps into 0..255. For
      // example, a low byte of 10 with shift 15 gives -5, which becomes 251.
      val mixedKey = key xor seed
      var evenKey = (mixedKey and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even and odd positions keep separate running keys. After each character is decrypted, its
      // key is rotated right by 3 within a byte and XORed with the decrypted character code. For
      // example, key 0x81 rotates to 0x30 before that XOR, so each character depends on all
      // earlier ones in its lane.
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // Later calls with the same slot return this interned string without decrypting again.
      decryptedStrings[index] = String(chars).intern()
    }
    return decryptedStrings[index]!!
  }
}

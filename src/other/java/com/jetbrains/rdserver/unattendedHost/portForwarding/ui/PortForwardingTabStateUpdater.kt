/*
 * Keeps the three port lists of a `PortForwardingTabState` in step with per-client port events.
 * Each `PerClientPortListener` callback first drops non-user TCP ports, then finds the matching
 * `ForwardedPortUiData` through `findForwardedPortUiDataForPort` and adds, removes or updates
 * properties on it. The lookup picks the reverse, exposed or direct list from the port's
 * configuration and matches entries by target port number. New entries are built by
 * `ForwardPortUiDataFactory` under the updater's own lifetime. The companion holds two 13-slot
 * string tables: one is filled at class init, and the other is filled lazily as log messages are
 * built.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui

import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortListener
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.portForwarding.utils.ForwardedPortUtil
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardPortUiDataFactory
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data.ForwardedPortUiData
import javax.swing.Icon

/**
 * Listens for port changes on a client session and updates the data in the `PortForwardingTabState` object.
 *
 * This class is responsible for reflecting all port changes which happen on a client session to a
 * `PortForwardingTabState`. This way, all changes which happen to client sessions will be reflected
 * in the "Port Forwarding" tab.
 */
internal class PortForwardingTabStateUpdater(private val lifetime: Lifetime, private val state: PortForwardingTabState) : PerClientPortListener {

    override fun portAdded(session: ClientAppSession, port: ForwardedPort) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        // While the state is saving, added ports are ignored, so no entry is created for them by
        // this callback.
        if (state.isSaving) return

        // We have not created a `ForwardedPortUiData` object for `port`. Let's create a new one.
        if (findForwardedPortUiDataForPort(port) != null) return

        // The new UI data is bound to the updater's lifetime passed to the constructor, not to the
        // client session.
        val forwardedPortUiData = ForwardPortUiDataFactory.createUiDataFromForwardedPort(lifetime, port)
        state.addForwardedPort(forwardedPortUiData)
    }

    /**
     * Unlike `portAdded`, removal is not gated on `state.isSaving`.
     */
    override fun portRemoved(session: ClientAppSession, port: ForwardedPort) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return

        // Just remove the corresponding entry in the list.
        val entry = findForwardedPortUiDataForPort(port)
        // Removing a port that has no entry only logs an info message and leaves the state
        // unchanged.
        if (entry == null) {
            logger.info(decodeString(1783338420 - 26492, 1783338420 - 33238, 138802969767491L.toInt()))
            return
        }

        state.removeForwardedPort(entry)
    }

    override fun nameChanged(session: ClientAppSession, port: ForwardedPort, oldName: String?, newName: String?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        // Just forward the name to the corresponding names property
        val entry = findForwardedPortUiDataForPort(port)
        // A null new name is stored as an empty string; events for ports without an entry are
        // dropped.
        entry?.nameProperty?.set(newName ?: "")
    }

    override fun descriptionChanged(session: ClientAppSession, port: ForwardedPort, oldDescription: String?, newDescription: String?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        // Just forward the description to the corresponding description property
        val entry = findForwardedPortUiDataForPort(port)
        // As with names, a null description becomes an empty string rather than clearing the
        // property to null.
        entry?.descriptionProperty?.set(newDescription ?: "")
    }

    override fun iconChanged(session: ClientAppSession, port: ForwardedPort, oldIcon: Icon?, newIcon: Icon?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        // Just forward the icon to the corresponding icon property
        newIcon ?: return
        // The update is dropped if the new icon is null or if the entry, its status property or
        // that status's icon property is missing, so a null icon never clears an icon already
        // shown.
        val entry = findForwardedPortUiDataForPort(port) ?: return
        val statusProperty = entry.statusProperty ?: return
        val iconProperty = statusProperty.icon ?: return
        iconProperty.set(newIcon)
    }

    override fun tooltipChanged(session: ClientAppSession, port: ForwardedPort, oldTooltip: String?, newTooltip: String?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        // Just forward the tooltip to the corresponding tooltip property
        val entry = findForwardedPortUiDataForPort(port) ?: return
        // Unlike name and description, a null tooltip is passed through unchanged.
        entry.tooltipProperty?.set(newTooltip)
    }

    override fun becameReadOnly(session: ClientAppSession, port: ForwardedPort, reason: String?) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        val entry = findForwardedPortUiDataForPort(port)
        // Set the fields of the object to notify the UI that the object is now read-only
        if (entry == null) {
            logger.info(decodeString(-1236907590 + 55566, -1236907590 + 53852, 97157692056242L.toInt()))
            return
        }

        // The reason overwrites any tooltip set earlier, and a null reason clears it.
        entry.isReadOnlyProperty.set(true)
        entry.tooltipProperty.set(reason)
    }

    override fun exposedUrlChanged(session: ClientAppSession, port: ForwardedPort, newUrl: String) {
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        // Just forward the exposed url to the corresponding local port value property
        val entry = findForwardedPortUiDataForPort(port) ?: return
        // The exposed URL is written into the local port value property, so the tab shows the URL
        // in place of a local port.
        entry.localPortValueProperty?.set(newUrl)
    }

    override fun stateChanged(session: ClientAppSession, port: ForwardedPort, newState: ServerSocketPortState) {
        // Forward the update to the object.
        if (ForwardedPortUtil.isNonUserTcpPort(port)) return
        val entry = findForwardedPortUiDataForPort(port)
        // State-dependent fields are recomputed by the entry itself; ports without an entry are
        // ignored.
        entry?.updateStateDependentData(newState)
    }

    private fun findForwardedPortUiDataForPort(port: ForwardedPort): ForwardedPortUiData? {
        // Try to find the UI object
        val listToSearch = if (port.configuration.isPerClientReversedForwardedPort) {
            state.reverseForwardPorts
        } else if (port.configuration.isExposedPort) {
            state.exposedPorts
        }
        else {
            state.directForwardPorts
        }
        // Returns the first entry that matches either test. For target port 8080, an entry matches
        // if its forwarded port has target 8080 or its remote port text is "8080". Text such as
        // "80a" fails `toIntOrNull` and cannot match.
        val entry = listToSearch.find { uiData ->
            // Two ports are the same if their port numbers are the same.
            uiData.forwardedPortProperty.value?.let { it.targetPortNumber == port.targetPortNumber } ?: false
            ||
            // We can also compare ports if `remotePortValueProperty` is equal to the string
            // converted to `targetPortNumber`.
            uiData.remotePortValueProperty.value.toIntOrNull()?.let { it == port.targetPortNumber } ?: false
        }

        // Every lookup logs an info line with the found entry's name and forwarded port, both null
        // when nothing matched.
        logger.info(decodeString(-1679793120 + 57163, 1679793120 - 46018, 82044145009436L.toInt()) + entry?.name +
            decodeString(-1679793120 + 57162, -1679793120 + 48704, 82044145009436L.toInt()) + entry?.forwardedPortProperty?.value)

        return entry
    }

    companion object {
        /**
         * Both tables have 13 slots indexed alike. The first is filled once during init; the
         * second caches each result of `decodeString` on first use.
         */
        private val encryptedStrings = arrayOfNulls<String>(13)
        private val decodedStrings = arrayOfNulls<String>(13)

        init {
            // The second segment starts at the slot count returned by the first, so the two
            // segments fill consecutive slots.
            val count = decodeSegment("", 8, 17, 0)
            decodeSegment("", 13, 115, count)
        }

        /**
         * The logger is keyed by the companion class rather than the outer class.
         */
        private val logger = Logger.getInstance(PortForwardingTabStateUpdater.Companion::class.java)

        // A segment is a run of chunks; the first chunk length is given, every following one is stored
        // in the char right after the previous chunk.
        private fun decodeSegment(data: String, firstChunkLength: Int, key: Int, start: Int): Int {
            // Returns the next free slot index so a following call can append after this segment.
            var count = start
            var chunkLength = firstChunkLength
            // Starting at -1 lets the increment at the top of the loop yield 0 for the first
            // chunk. On later passes the same increment steps past the length char that sits
            // before each chunk.
            var index = -1
            while (true) {
                index++
                val chunk = data.substring(index, index + chunkLength).toCharArray()
                for (position in chunk.indices) {
                    // The mask repeats every 7 positions within a chunk, while `key` stays the
                    // same for the whole segment.
                    val mask = when (position % 7) {
                        0 -> 118
                        1 -> 76
                        2 -> 61
                        3 -> 86
                        4 -> 70
                        5 -> 94
                        else -> 69
                    }
                    chunk[position] = (chunk[position].code xor (key xor mask)).toChar()
                }
                // Each chunk becomes one slot, interned so equal strings share one instance.
                encryptedStrings[count++] = String(chunk).intern()
                index += chunkLength
                // After a chunk, `index` points at the next length char; reaching the end of the
                // data ends the segment.
                if (index >= data.length) {
                    return count
                }
                chunkLength = data[index].code
            }
        }

        // Decodes and caches one of the stored string constants.
        private fun decodeString(selector: Int, keySeed: Int, salt: Int): String {
            // The slot index comes from the low 16 bits of selector, salt and a fixed constant
            // XORed together. It must land in 0..12 to address the tables.
            val index = (selector xor salt xor 0xffffc07d.toInt()) and 0xffff
            // Later calls for the same slot return the cached string without decoding again.
            decodedStrings[index]?.let { return it }
            val chars = encryptedStrings[index]!!.toCharArray()
            // The low byte of the first stored char selects a base value from a fixed 256-entry
            // table.
            val base = when (chars[0].code and 0xff) {
                0 -> 56; 1 -> 204; 2 -> 185; 3 -> 48; 4 -> 238; 5 -> 194; 6 -> 71; 7 -> 38
                8 -> 69; 9 -> 62; 10 -> 191; 11 -> 171; 12 -> 202; 13 -> 107; 14 -> 132; 15 -> 57
                16 -> 106; 17 -> 86; 18 -> 99; 19 -> 81; 20 -> 31; 21 -> 3; 22 -> 100; 23 -> 53
                24 -> 80; 25 -> 168; 26 -> 215; 27 -> 207; 28 -> 54; 29 -> 131; 30 -> 105; 31 -> 28
                32 -> 72; 33 -> 47; 34 -> 255; 35 -> 198; 36 -> 117; 37 -> 135; 38 -> 187; 39 -> 192
                40 -> 248; 41 -> 154; 42 -> 130; 43 -> 162; 44 -> 146; 45 -> 125; 46 -> 136; 47 -> 110
                48 -> 144; 49 -> 64; 50 -> 228; 51 -> 68; 52 -> 167; 53 -> 73; 54 -> 41; 55 -> 190
                56 -> 85; 57 -> 138; 58 -> 140; 59 -> 91; 60 -> 11; 61 -> 43; 62 -> 184; 63 -> 176
                64 -> 201; 65 -> 89; 66 -> 245; 67 -> 17; 68 -> 120; 69 -> 61; 70 -> 175; 71 -> 239
                72 -> 180; 73 -> 242; 74 -> 224; 75 -> 252; 76 -> 249; 77 -> 63; 78 -> 169; 79 -> 22
                80 -> 14; 81 -> 197; 82 -> 46; 83 -> 152; 84 -> 153; 85 -> 166; 86 -> 213; 87 -> 1
                88 -> 182; 89 -> 111; 90 -> 143; 91 -> 119; 92 -> 126; 93 -> 75; 94 -> 151; 95 -> 92
                96 -> 90; 97 -> 44; 98 -> 115; 99 -> 174; 100 -> 24; 101 -> 141; 102 -> 94; 103 -> 193
                104 -> 96; 105 -> 142; 106 -> 230; 107 -> 203; 108 -> 212; 109 -> 129; 110 -> 50; 111 -> 226
                112 -> 76; 113 -> 133; 114 -> 42; 115 -> 58; 116 -> 149; 117 -> 19; 118 -> 15; 119 -> 148
                120 -> 102; 121 -> 222; 122 -> 243; 123 -> 232; 124 -> 39; 125 -> 210; 126 -> 122; 127 -> 183
                128 -> 206; 129 -> 52; 130 -> 83; 131 -> 26; 132 -> 247; 133 -> 188; 134 -> 65; 135 -> 51
                136 -> 55; 137 -> 25; 138 -> 231; 139 -> 160; 140 -> 137; 141 -> 251; 142 -> 233; 143 -> 108
                144 -> 59; 145 -> 121; 146 -> 134; 147 -> 60; 148 -> 40; 149 -> 237; 150 -> 165; 151 -> 23
                152 -> 124; 153 -> 216; 154 -> 178; 155 -> 49; 156 -> 77; 157 -> 35; 158 -> 218; 159 -> 155
                160 -> 112; 161 -> 84; 162 -> 240; 163 -> 7; 164 -> 172; 165 -> 103; 166 -> 234; 167 -> 211
                168 -> 205; 169 -> 13; 170 -> 95; 171 -> 170; 172 -> 87; 173 -> 227; 174 -> 196; 175 -> 254
                176 -> 246; 177 -> 98; 178 -> 66; 179 -> 79; 180 -> 6; 181 -> 173; 182 -> 186; 183 -> 221
                184 -> 109; 185 -> 18; 186 -> 127; 187 -> 5; 188 -> 199; 189 -> 4; 190 -> 217; 191 -> 200
                192 -> 21; 193 -> 74; 194 -> 9; 195 -> 177; 196 -> 34; 197 -> 139; 198 -> 104; 199 -> 253
                200 -> 145; 201 -> 164; 202 -> 118; 203 -> 244; 204 -> 45; 205 -> 10; 206 -> 223; 207 -> 219
                208 -> 93; 209 -> 33; 210 -> 29; 211 -> 189; 212 -> 209; 213 -> 181; 214 -> 158; 215 -> 97
                216 -> 220; 217 -> 241; 218 -> 88; 219 -> 236; 220 -> 147; 221 -> 36; 222 -> 179; 223 -> 123
                224 -> 163; 225 -> 225; 226 -> 70; 227 -> 114; 228 -> 159; 229 -> 156; 230 -> 229; 231 -> 82
                232 -> 157; 233 -> 16; 234 -> 67; 235 -> 214; 236 -> 27; 237 -> 30; 238 -> 208; 239 -> 235
                240 -> 12; 241 -> 0; 242 -> 8; 243 -> 78; 244 -> 20; 245 -> 2; 246 -> 150; 247 -> 116
                248 -> 32; 249 -> 37; 250 -> 101; 251 -> 113; 252 -> 161; 253 -> 128; 254 -> 250
                else -> 195
            }
            // Two 8-bit keys come from the low byte and second byte of `keySeed xor salt`, each
            // minus the base and wrapped into 0..255. For example, a byte of 10 with base 30 gives
            // -20, which becomes 236.
            val mixed = keySeed xor salt
            var evenKey = (mixed and 0xff) - base
            if (evenKey < 0) {
                evenKey += 256
            }
            var oddKey = ((mixed and 0xffff) ushr 8) - base
            if (oddKey < 0) {
                oddKey += 256
            }
            // Even and odd positions use separate keys. After each char is decoded, its key is
            // rotated right by 3 within 8 bits and XORed with the decoded char, so each key
            // depends on every earlier char of the same parity.
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor evenKey).toChar()
                    evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor oddKey).toChar()
                    oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                }
            }
            // The result is interned and cached in its slot, so every caller of that slot gets the
            // same instance.
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }
}

/*
 * An abstract model for one row of the port forwarding table. It holds reactive properties for the
 * row's forwarded port, target and counterpart port values, name, description, status icon,
 * tooltip and validation error state, and it builds the row's controls from them. Subclasses
 * supply the prefixes, the port value properties, the two port controls and extra reset steps.
 * Replacing a non-null forwarded port re-copies its data through reset. The local port cell is
 * rebuilt when the status, the forwarded port or the read-only flag changes, and it switches
 * between an editable text box, a link and an error label. Port text is checked against the valid
 * range and against ports the per-client manager already forwards, and each check feeds a shared
 * error flag.
 */
package com.jetbrains.rdserver.unattendedHost.portForwarding.ui.data

import com.intellij.icons.AllIcons
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.application
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeLink
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PerClientPortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.socket.ServerSocketPortState
import com.jetbrains.rd.ui.bedsl.dsl.horizontalGrid
import com.jetbrains.rd.ui.bedsl.dsl.icon
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.ui.bedsl.dsl.richText
import com.jetbrains.rd.ui.bedsl.dsl.setElement
import com.jetbrains.rd.ui.bedsl.dsl.textBox
import com.jetbrains.rd.ui.bedsl.dsl.util.BeMarginsBuilder
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.ui.bedsl.dsl.withValidationRule
import com.jetbrains.rd.ui.bedsl.link
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.SequentialLifetimes
import com.jetbrains.rd.util.reactive.IOptProperty
import com.jetbrains.rd.util.reactive.IOptPropertyView
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.adviseWithPrev
import com.jetbrains.rd.util.reactive.flowInto
import com.jetbrains.rd.util.reactive.whenTrue
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.toRichText
import com.jetbrains.rdserver.unattendedHost.controllerSession
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingBackendControlCenterColumns.*
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatus
import com.jetbrains.rdserver.unattendedHost.portForwarding.ui.PortForwardingStatusProperty

import javax.swing.Icon

import org.jetbrains.annotations.Nls

/**
 * Represents inner data for a port forwarding row in the table.
 *
 * It handles updates of a [targetPortValueProperty] when changing [forwardedPortProperty] and listens for its state changes
 * to update some other properties. For example, calculated visible [localPortValueProperty].
 *
 * [statusProperty] can be used to display a status of a forwarding port in the list.
 */
abstract class ForwardedPortUiData(
  val lifetime: Lifetime,
  forwardedPort: ForwardedPort? = null,
) {
  /**
   * Inner source of the forwarded port. May be null.
   */
  val forwardedPortProperty = Property(forwardedPort)

  abstract val name: String

  /**
   * Target port prefix text to display in the list.
   */
  abstract val targetPortPrefix: String

  /**
   * Property to display in the list as target port value. Updated from the forwarded port's target port number.
   * Numerical value.
   */
  abstract val targetPortValueProperty: IProperty<String>

  /**
   * Counterpart port prefix text to display in the list.
   */
  abstract val counterpartPortPrefix: String

  /**
   * Property to display in the list as counterpart port value. Updated with the assigned port in [updateStateDependentData].
   * Numerical value.
   */
  abstract val counterpartPortValueProperty: IProperty<String>

  /**
   * Holds both the row status and the icon shown for it: updateStateDependentData writes the
   * status, updatePortStatus writes the icon, and the status icon control in asLineInTable reads
   * the icon.
   */
  val statusProperty = PortForwardingStatusProperty()

  /**
   * Property to store remote port's text field value.
   */
  internal val remotePortValueProperty = Property("")

  /**
   * Property to store local port's text field value.
   *
   * If the forwarded port's [PortConfiguration] is a [PortConfiguration.UrlExposure], then
   * it is set to [PortConfiguration.UrlExposure.exposedUrl].
   */
  @Nls
  internal val localPortValueProperty = Property("")

  /**
   * Row name property.
   */
  val nameProperty: IProperty<String> = Property("")

  /**
   * If true, editing is not allowed for the current row.
   */
  val isReadOnlyProperty: IProperty<Boolean> = Property(false)

  /**
   * Property for row description.
   */
  val descriptionProperty: IProperty<String> = Property("")

  /**
   * Property for row status tooltip.
   */
  val tooltipProperty = Property("")

  /**
   * Error state of the port text boxes validation.
   */
  private val myHasError: IOptProperty<Boolean> = OptProperty(false)

  /**
   * @see [myHasError]
   */
  val hasError: IOptPropertyView<Boolean>
    get() = myHasError

  /**
   * Each next() call in updateNameProperty and updateDescriptionProperty ends the previous advise,
   * so edits to nameProperty and descriptionProperty reach only the latest forwarded port and not
   * every port the row has shown.
   */
  private val nameLifetimes = SequentialLifetimes(lifetime)
  private val descriptionLifetimes = SequentialLifetimes(lifetime)

  /**
   * adviseWithPrev gives an empty previous value on the first notification, so reset runs only
   * when a port replaces an earlier non-null port. Switching from null to a port does not reset
   * here, and switching to null reaches reset but returns at once.
   */
  init {
    forwardedPortProperty.adviseWithPrev(lifetime) { prevForwardedPort, _ ->
      if (prevForwardedPort.asNullable != null) {
        reset()
      }
    }
  }

  /**
   * Returns the control showing the target port value.
   */
  abstract fun getTargetPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  /**
   * Returns the control showing the counterpart port value.
   */
  abstract fun getCounterpartPortControl(localPortUrl: BeGrid, remotePortTextBox: BeTextBox): BeControl

  /**
   * Validator for the local port text box.
   */
  open val localPortTextBoxValidator: (String) -> ValidationCheckResult
    get() = ::getLocalPortTextBoxValidatorResult

  /**
   * Validator for the remote port text box.
   */
  open val remotePortTextBoxValidator: (String) -> ValidationCheckResult
    get() = ::getRemotePortTextBoxValidatorResult

  /**
   * Returns the port number to forward or null.
   */
  abstract fun getPortToForwardOrNull(): Int?

  /**
   * Returns the preferred server socket port number or null.
   */
  abstract fun getPreferedServerSocketPortNumberOrNull(): Int?

  abstract val isReadOnly: Boolean

  /**
   * Performs a reset to fill all properties with a actual values.
   */
  fun reset() {
    // With no forwarded port, reset does nothing and every property keeps its last value.
    val portData = forwardedPortProperty.value ?: return

    // onReset comes last, so a subclass sees the target value, name and description already taken
    // from portData.
    updateTargetPortValueProperty(portData)
    updateNameProperty(portData)
    updateDescriptionProperty(portData)
    onReset(portData)
  }

  /**
   * To be implemented by a subclass to clarify reset logic.
   *
   * @param forwardedPort actual last forwarded port data
   */
  abstract fun onReset(forwardedPort: ForwardedPort)

  /**
   * Creates a list of controls to display in the table row.
   */
  fun asLineInTable(lifetime: Lifetime, columns: Set<PortForwardingBackendControlCenterColumns>?): List<BeControl> {
    // The icon follows statusProperty.icon, and its tooltip follows tooltipProperty for the given
    // lifetime, so later calls to updatePortStatus restyle the icon without rebuilding the row.
    val statusIcon = icon(lifetime, statusProperty.icon).apply {
      tooltipProperty.flowInto(lifetime, tooltip)
    }
    val nameTextBox = nameProperty.textBox(lifetime)

    // The target prefix is lowercased and then capitalized, while the counterpart prefix is only
    // lowercased: "REMOTE PORT" becomes "Remote port" here but "remote port" on the next line,
    // which suits text that sits mid-row.
    val targetPortPrefixText = richText(targetPortPrefix.lowercase().replaceFirstChar { it.titlecaseChar() }.toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    val counterpartPortPrefixText = richText(counterpartPortPrefix.lowercase().toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))
      .withMargin(BeMarginsBuilder.margin(20, 0, 20, 0))
    val portsDividerText = richText("".toRichText(SimpleTextAttributes.GRAY_ATTRIBUTES))

    // The remote text box is built before the local cell because createLocalPortWithUrl and both
    // subclass controls need it to enable or disable it.
    val remotePortValueTextField = createRemotePortTextBox(lifetime, remotePortValueProperty)

    // Creating this grid subscribes it to status, port and read-only changes for this lifetime.
    // The grid and the remote box go to both subclass hooks, so either can place them in its
    // control.
    val targetPortControlWithUrl = createLocalPortWithUrl(lifetime, remotePortValueTextField, nameTextBox)

    val targetPortToForwardControl = getTargetPortControl(targetPortControlWithUrl, remotePortValueTextField)

    val counterpartPortControl = getCounterpartPortControl(targetPortControlWithUrl, remotePortValueTextField)

    // Controls appear in the iteration order of columns. A column listed twice would reuse the
    // same control instance, and a null set yields an empty row.
    val result = columns?.map {
      when (it) {
        TARGET_PORT_PREFIX_TEXT -> targetPortPrefixText
        TARGET_PORT_VALUE -> targetPortToForwardControl
        ARROW_TEXT -> portsDividerText
        COUNTERPART_PORT_PREFIX_TEXT -> counterpartPortPrefixText
        COUNTERPART_PORT_VALUE -> counterpartPortControl
        STATUS -> statusIcon
        NAME -> nameTextBox
      }
    } ?: return emptyList()
    return result
  }

  /**
   * Maps a socket state to a row status, for example Assigned(8080) sets the counterpart value to
   * "8080" and the status to Success. Only Assigned writes the counterpart value, so Pending and
   * Error keep the last value shown. The status change then drives reset and updatePortStatus
   * through the advise in createLocalPortWithUrl.
   */
  fun updateStateDependentData(newState: ServerSocketPortState) {
    val newStatus = when (newState) {
      is ServerSocketPortState.Assigned -> {
        counterpartPortValueProperty.set(newState.port.toString())
        PortForwardingStatus.Success
      }
      is ServerSocketPortState.FailedToAssign -> PortForwardingStatus.Error(newState.reason)
      is ServerSocketPortState.NotAssigned -> PortForwardingStatus.Pending
    }
    statusProperty.status.set(newStatus)
  }

  private fun updateTargetPortValueProperty(forwardedPort: ForwardedPort) {
    targetPortValueProperty.set(forwardedPort.targetPortNumber.toString())
  }

  /**
   * Copies the port's name into nameProperty and then binds the property back to
   * presentation.name, so editing the name text box renames the forwarded port itself. A null name
   * shows as an empty field.
   */
  private fun updateNameProperty(forwardedPort: ForwardedPort) {
    val adviseLifetime = nameLifetimes.next()
    nameProperty.apply {
      set(forwardedPort.presentation.name ?: "")
      advise(adviseLifetime) {
        forwardedPort.presentation.name = it
      }
    }
  }

  /**
   * Same two-way binding as updateNameProperty, for presentation.description, with its own
   * lifetime sequence so name and description bindings end independently.
   */
  private fun updateDescriptionProperty(forwardedPort: ForwardedPort) {
    val adviseLifetime = descriptionLifetimes.next()
    descriptionProperty.apply {
      set(forwardedPort.presentation.description ?: "")
      advise(adviseLifetime) {
        forwardedPort.presentation.description = it
      }
    }
  }

  /**
   * Mirrors sourcePortProperty into portToUpdateProperty but lets through only text that parses to
   * a port inside validPortsRange. For example "abc" or a number outside the range becomes "",
   * while an in-range "8080" is copied unchanged.
   */
  protected fun advisePortValueUpdate(lifetime: Lifetime, sourcePortProperty: IProperty<String>, portToUpdateProperty: IProperty<String>) {
    sourcePortProperty.advise(lifetime) { port ->
      portToUpdateProperty.set(port.takeIf { port.toIntOrNull()?.let { isPortNumberValid(it) } ?: false } ?: "")
    }
  }

  /**
   * Returns the port number parsed from [portString] or null if it is not a valid port.
   */
  protected fun getValidPortNumberOrNull(portString: String): Int? {
    // Parses, logs each step and returns null for text that is not a number or a number outside
    // validPortsRange. The debug messages are built inside lambdas, so they cost nothing unless
    // debug logging is on.
    val port = portString.toIntOrNull()
    logger.debug { decodeString(-575878289, 575875512, 82219134843735L) + port }

    if (port == null) {
      logger.debug { decodeString(-575878296, -575874254, 82219134843735L) + portString }
      return null
    }

    val isValid = isPortNumberValid(port)

    logger.debug {
      decodeString(-575878295, 575865874, 82219134843735L) + portString +
      decodeString(-575878294, 575865253, 82219134843735L) + isValid
    }

    if (isValid.not()) {
      return null
    }
    logger.debug { decodeString(-575878293, 575891493, 82219134843735L) + port }
    return port
  }

  private fun createLocalUrlLink(lifetime: Lifetime, forwardedPort: ForwardedPort, localPortValue: String, remotePortValue: String): BeLink {
    // Per-client reversed ports get a link that asks the client to open the URL. Every other port
    // gets a plain link built from the remote port value.
    if (forwardedPort.configuration.isPerClientReversedForwardedPort) {
      return createReversePortLocalUrlLink(lifetime, localPortValue)
    }
    else {
      return createDirectPortLocalUrlLink(lifetime, localPortValue, remotePortValue)
    }
  }

  private fun createDirectPortLocalUrlLink(lifetime: Lifetime, localPortValue: String, remotePortValue: String): BeLink {
    // The link shows the local port value, but its target is a fixed prefix followed by the remote
    // port value.
    return link(localPortValue, lifetime, decodeString(378158354, 378143818, 88188185316657L) + remotePortValue)
  }

  private fun createReversePortLocalUrlLink(lifetime: Lifetime, localPortValue: String): BeLink {
    // Clicking fires openUrlInBrowser on the controller session's port forwarding model, passing a
    // fixed prefix plus the local port value, so the browser opens on the client side.
    return link(localPortValue, lifetime) {
      application.controllerSession.protocol.portForwardingModel.openUrlInBrowser
        .fire(decodeString(227136457, 227116737, 33749625889761L) + localPortValue)
    }
  }

  /**
   * Each validation result overwrites myHasError. The local port box in updatePortStatus writes
   * the same flag, so hasError reflects whichever box validated last.
   */
  private fun createRemotePortTextBox(lifetime: Lifetime, portProperty: IProperty<String>): BeTextBox {
    return portProperty.textBox(lifetime)
      .withValidationRule(lifetime, remotePortTextBoxValidator)
      .apply {
        validationResult.advise(lifetime) {
          myHasError.set(it.state != ValidationStates.validationPassed)
        }
      }
  }

  /**
   * Produces the local port cell: a text field while pending and a link once the port is forwarded or exposed.
   */
  protected fun createLocalPortWithUrl(lifetime: Lifetime, remotePortValueTextBox: BeTextBox, nameTextBox: BeTextBox): BeGrid {

    // Starts empty, and setElement later fills it with a text box, a link or a label.
    val localPortWithUrlGrid = horizontalGrid {

    }

    // rd properties call an advise handler at once with the current value, so this also builds the
    // cell for the initial status. Every later status change first re-reads the port data through
    // reset and then rebuilds the cell.
    statusProperty.status.advise(lifetime) {
      reset()
      updatePortStatus(it, remotePortValueTextBox, localPortWithUrlGrid)
    }

    // An exposed port shows its URL no matter what the status is. The cast relies on isExposedPort
    // being true only for a UrlExposure configuration, and any other port falls back to the view
    // for the current status.
    forwardedPortProperty.advise(lifetime) { forwardedPort ->
      if (forwardedPort != null && forwardedPort.configuration.isExposedPort) {
        updateRowAsExposed(forwardedPort.configuration as PortConfiguration.UrlExposure, remotePortValueTextBox, localPortWithUrlGrid)
      }
      else {
        updatePortStatus(statusProperty.status.value, remotePortValueTextBox, localPortWithUrlGrid)
      }
    }

    // Registered last, so a row that is read-only from the start ends up as a disabled link even
    // after the status and port handlers above have built their cell.
    isReadOnlyProperty.whenTrue(lifetime) {
      updateRowAsReadonly(remotePortValueTextBox, localPortWithUrlGrid, nameTextBox)
    }

    return localPortWithUrlGrid
  }

  /**
   * Returns an error with a bundle message for text that does not parse, for example "12a", and a
   * second error for a number outside validPortsRange, showing that number and the range's string
   * form. Anything else passes.
   */
  protected fun validatePortString(portString: String): ValidationCheckResult {

    val port = portString.toIntOrNull()
    if (port == null) {
      return ValidationCheckResult(SplitBackendBundle.message(decodeString(-407435585, 407418565, 21170301220504L)),
                                   states = ValidationStates.validationError)
    }

    if (!isPortNumberValid(port)) {
      return ValidationCheckResult(PlatformSplitBundle.message(decodeString(-407435586, -407410563, 21170301220504L), port,
                                                               PortForwardingConfiguration.validPortsRange.toString()),
                                   states = ValidationStates.validationError)
    }
    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  private fun getLocalPortTextBoxValidatorResult(portString: String): ValidationCheckResult {
    // Blank passes, so leaving the local port field empty is not flagged as an error.
    if (portString.isBlank()) {
      return ValidationCheckResult(states = ValidationStates.validationPassed)
    }
    val validationCheckResult = validatePortString(portString)
    if (validationCheckResult.states != ValidationStates.validationPassed) {
      return validationCheckResult
    }

    // validatePortString has already parsed the text, so this fallback error cannot be reached for
    // text that passed it.
    val port = portString.toIntOrNull()
               ?: return ValidationCheckResult(SplitBackendBundle.message(decodeString(-748211667, -748207234, 99115708482111L)),
                                               states = ValidationStates.validationError)

    // Rejects a local port that the per-client manager's ports already forward on the frontend
    // side.
    if (isFrontendPortAlreadyForwarded(port)) {
      return ValidationCheckResult(SplitBackendBundle.message(decodeString(-748211666, -748209011, 99115708482111L)),
                                   states = ValidationStates.validationError)
    }

    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  /**
   * True when any port in the session's per-client manager matches port on the backend side. The
   * frontend check below does the same for the frontend side.
   */
  private fun isBackendPortAlreadyForwarded(port: Int): Boolean {
    return ForwardedPortsFilter.filterBackendForwardedPorts(PerClientPortForwardingManager.getInstance(application.controllerSession).ports, port).isNotEmpty()
  }

  private fun isFrontendPortAlreadyForwarded(port: Int): Boolean {
    return ForwardedPortsFilter.filterFrontendForwardedPorts(PerClientPortForwardingManager.getInstance(application.controllerSession).ports, port).isNotEmpty()
  }

  /**
   * Unlike the local validator, blank text fails here through validatePortString, so the remote
   * port is required. toInt cannot throw because that check has already parsed the text.
   */
  private fun getRemotePortTextBoxValidatorResult(portString: String): ValidationCheckResult {
    val validationCheckResult = validatePortString(portString)
    if (validationCheckResult.states != ValidationStates.validationPassed) {
      return validationCheckResult
    }

    if (isBackendPortAlreadyForwarded(portString.toInt())) {
      return ValidationCheckResult(SplitBackendBundle.message(decodeString(2123623746, -2123603989, 74317990485330L)),
                                   states = ValidationStates.validationError)
    }

    return ValidationCheckResult(states = ValidationStates.validationPassed)
  }

  private fun updatePortStatus(status: PortForwardingStatus,
                               remotePortValueTextBox: BeTextBox,
                               localPortWithUrlGrid: BeGrid,
  ) {
    // The error icon and tooltip are the defaults, so a Success status with no forwarded port
    // still shows them.
    var defaultIcon: Icon = AllIcons.General.BalloonError
    var defaultTooltip = errorTooltipMessage

    // The port and both port values are read once, so a link built below keeps its text and target
    // even if these properties change later, until the next rebuild.
    val firstPortFromStatus = forwardedPortProperty.value
    val localPortValue = localPortValueProperty.value
    val remotePortValue = remotePortValueProperty.value

    when (status) {
      is PortForwardingStatus.Success -> {
        // Once forwarding succeeds, the remote port can no longer be edited, and the cell becomes
        // a link when a port is present.
        remotePortValueTextBox.enabled.set(false)

        if (firstPortFromStatus != null) {
          localPortWithUrlGrid.setElement(createLocalUrlLink(lifetime, firstPortFromStatus, localPortValue, remotePortValue))

          // Icon and tooltip from the port's own presentation take precedence over the generic
          // forwarded icon and message.
          defaultIcon = firstPortFromStatus.presentation.icon ?: forwardedIcon
          defaultTooltip = firstPortFromStatus.presentation.tooltip ?: forwardedStateTooltipMessage
        }
        tooltipProperty.set(defaultTooltip)
        statusProperty.icon.set(defaultIcon)
      }
      is PortForwardingStatus.Pending -> {
        defaultIcon = status.defaultIcon
        // The Pending tooltip comes from the status itself and may depend on the current port,
        // which can be null.
        defaultTooltip = status.getMessage(firstPortFromStatus)

        // Only a pending row gets an editable local port box, checked by
        // localPortTextBoxValidator. Its results also feed myHasError.
        localPortWithUrlGrid.setElement(
          localPortValueProperty.textBox(lifetime)
            .withValidationRule(lifetime, localPortTextBoxValidator)
            .apply {
              validationResult.advise(lifetime) {
                myHasError.set(it.state != ValidationStates.validationPassed)
              }
            })

        tooltipProperty.set(defaultTooltip)
        statusProperty.icon.set(defaultIcon)
      }
      is PortForwardingStatus.Error -> {
        defaultIcon = errorIcon
        defaultTooltip = errorTooltipMessage

        // The cell shows the generic error message rather than the reason carried by the Error
        // status.
        localPortWithUrlGrid.setElement(label(errorTooltipMessage))

        tooltipProperty.set(defaultTooltip)
        statusProperty.icon.set(defaultIcon)
      }
    }
  }

  /**
   * Shows a link for the current port even while pending, then disables the remote box, the local
   * cell and the name box. Nothing here re-enables them if isReadOnlyProperty later turns false.
   */
  private fun updateRowAsReadonly(
    remotePortValueTextBox: BeTextBox,
    localPortWithUrlGrid: BeGrid,
    nameTextBox: BeTextBox,
  ) {
    tooltipProperty.set(readOnlyTooltipText)
    forwardedPortProperty.value?.let { forwardedPort ->
      localPortWithUrlGrid.setElement(
        createLocalUrlLink(lifetime, forwardedPort, localPortValueProperty.value, remotePortValueProperty.value)
      )
    }

    remotePortValueTextBox.enabled.set(false)
    localPortWithUrlGrid.enabled.set(false)
    nameTextBox.enabled.set(false)
  }

  private fun updateRowAsExposed(portConfiguration: PortConfiguration.UrlExposure, remotePortValueTextBox: BeTextBox, localPortUrlGrid: BeGrid) {
    // The local value becomes the exposed URL, which reset and updatePortStatus later read. The
    // link uses the URL as both its text and its target.
    localPortValueProperty.set(portConfiguration.exposedUrl)
    localPortUrlGrid.setElement(link(localPortValueProperty.value, lifetime, portConfiguration.exposedUrl))

    remotePortValueTextBox.enabled.set(false)
    localPortUrlGrid.enabled.set(false)
  }

  companion object {
    /**
     * Strings of the row data after the first unmasking step; finished lazily by [decodeString].
     */
    private val encodedRowStrings = arrayOfNulls<String>(40)
    /**
     * Finished strings cached by pool index, filled on first use by decodePooledString. The
     * parallel encodedRowStrings array holds the partly unmasked form.
     */
    private val rowStrings = arrayOfNulls<String>(40)

    /**
     * Bundle keys after the first unmasking step; finished lazily by [decodeMessageKey].
     */
    private val encodedMessageKeys = arrayOfNulls<String>(3)
    /**
     * Cache for finished bundle keys, indexed like encodedMessageKeys.
     */
    private val messageKeys = arrayOfNulls<String>(3)

    /**
     * 256 entries indexed by the low byte of a pooled string's first char. decodePooledString
     * subtracts the entry from both key bytes before unmasking.
     */
    private val rowStringTable = intArrayOf(
      65, 134, 140, 158, 43, 241, 87, 34, 213, 174, 189, 156, 211, 126, 125, 21,
      64, 88, 165, 223, 255, 14, 78, 149, 130, 141, 200, 124, 187, 227, 173, 7,
      250, 127, 38, 85, 161, 121, 197, 138, 109, 93, 219, 15, 154, 115, 135, 58,
      248, 82, 168, 201, 198, 55, 35, 113, 18, 220, 71, 217, 247, 181, 75, 193,
      110, 1, 147, 37, 226, 40, 246, 6, 73, 102, 236, 144, 159, 146, 208, 3,
      8, 101, 24, 160, 47, 112, 98, 129, 120, 252, 239, 42, 244, 28, 45, 221,
      254, 50, 12, 194, 148, 128, 16, 17, 5, 122, 4, 195, 27, 80, 0, 184,
      155, 175, 225, 214, 249, 84, 212, 51, 67, 81, 44, 245, 202, 9, 243, 222,
      123, 46, 251, 11, 142, 188, 215, 54, 171, 52, 70, 166, 182, 205, 118, 183,
      203, 170, 74, 13, 131, 2, 210, 62, 60, 111, 228, 151, 230, 23, 92, 218,
      22, 162, 209, 26, 119, 178, 33, 95, 108, 133, 63, 29, 164, 253, 117, 199,
      103, 234, 36, 94, 233, 89, 207, 237, 137, 57, 196, 204, 68, 235, 229, 176,
      106, 107, 139, 99, 66, 48, 152, 186, 232, 216, 206, 132, 19, 192, 90, 224,
      172, 77, 240, 30, 179, 231, 76, 10, 143, 97, 83, 41, 238, 185, 72, 180,
      104, 163, 153, 177, 39, 114, 169, 25, 105, 190, 96, 56, 191, 69, 157, 49,
      136, 116, 100, 61, 145, 150, 167, 91, 20, 32, 31, 86, 59, 79, 53, 242,
    )

    /**
     * Same role as rowStringTable, used only for the message key pool.
     */
    private val messageKeyTable = intArrayOf(
      22, 94, 5, 113, 210, 71, 169, 135, 232, 118, 163, 248, 119, 190, 75, 235,
      220, 109, 0, 122, 252, 222, 40, 162, 215, 97, 86, 20, 204, 96, 149, 10,
      192, 236, 50, 126, 234, 221, 116, 108, 198, 212, 117, 199, 139, 243, 238, 76,
      213, 55, 143, 255, 79, 11, 42, 121, 230, 167, 227, 85, 152, 127, 21, 25,
      6, 13, 224, 205, 84, 240, 72, 73, 129, 144, 32, 57, 128, 132, 14, 37,
      114, 251, 60, 253, 173, 15, 16, 160, 23, 101, 137, 250, 125, 100, 168, 28,
      54, 63, 231, 48, 26, 147, 83, 68, 165, 38, 218, 219, 9, 180, 211, 59,
      217, 133, 175, 254, 104, 244, 249, 95, 33, 179, 187, 203, 67, 70, 4, 46,
      202, 174, 64, 237, 229, 112, 69, 124, 197, 246, 49, 138, 182, 151, 78, 41,
      158, 239, 159, 166, 184, 35, 206, 196, 107, 62, 58, 157, 183, 80, 36, 87,
      74, 27, 130, 110, 247, 18, 52, 189, 81, 91, 191, 47, 226, 65, 90, 154,
      201, 188, 53, 1, 171, 99, 19, 176, 150, 207, 82, 195, 148, 105, 223, 228,
      134, 111, 145, 136, 156, 7, 170, 103, 123, 2, 56, 200, 181, 106, 93, 92,
      131, 193, 8, 214, 31, 115, 24, 245, 177, 186, 66, 17, 102, 44, 233, 153,
      164, 209, 142, 216, 161, 45, 51, 194, 88, 178, 98, 146, 34, 12, 120, 89,
      3, 155, 172, 43, 29, 61, 185, 141, 208, 242, 225, 30, 140, 77, 39, 241,
    )

    /**
     * The second row string call starts at the index the first one returns, so both segments share
     * one array without overlap. Message keys use their own pool and mask.
     */
    init {
      val rowStringMask = intArrayOf(120, 99, 77, 72, 35, 123, 82)
      val nextIndex = fillStringPool(encodedRowStrings, 0, "", 8, 121, rowStringMask)
      fillStringPool(encodedRowStrings, nextIndex, "", 12, 103, rowStringMask)
      fillStringPool(encodedMessageKeys, 0, "", 59, 103, intArrayOf(79, 63, 125, 41, 7, 84, 125))
    }

    /**
     * A single logger shared by every row instance.
     */
    private val logger = Logger.getInstance(Companion::class.java)
    private val errorIcon: Icon = AllIcons.General.BalloonError
    private val forwardedIcon: Icon = AllIcons.General.InspectionsOK

    /**
     * Each read looks the message up in the bundle again, as do the two getters below; nothing is
     * cached here.
     */
    private val errorTooltipMessage: String
      get() = SplitBackendBundle.message(decodeMessageKey(-897679302, -897655898, 124778287555775L))

    private val forwardedStateTooltipMessage: String
      get() = SplitBackendBundle.message(decodeMessageKey(1797058092, 1797059749, 49197053315752L))

    private val readOnlyTooltipText: String
      get() = SplitBackendBundle.message(decodeMessageKey(-1988295697, -1988281462, 74519670876008L))

    /**
     * The one range check used by parsing, mirroring and validation, so changing validPortsRange
     * changes all of them together.
     */
    private fun isPortNumberValid(port: Int): Boolean = port in PortForwardingConfiguration.validPortsRange

    /**
     * Splits [encoded] into chunks (the first one is [firstLength] chars long, each following one is prefixed by its length),
     * unmasks every chunk and stores it into [pool] starting at [startIndex]. Returns the next free index.
     */
    private fun fillStringPool(pool: Array<String?>, startIndex: Int, encoded: String, firstLength: Int, key: Int, mask: IntArray): Int {
      // Walks encoded in chunks. The first chunk has firstLength chars, and each later chunk is
      // preceded by one char whose code gives its length, so a char with code 5 means the next 5
      // chars form one string.
      var index = startIndex
      var position = 0
      var length = firstLength
      while (true) {
        val chars = encoded.substring(position, position + length).toCharArray()
        var charIndex = 0
        do {
          // Each char is XORed with key combined with mask[charIndex % 7], so the 7-entry mask
          // repeats every seven chars within a chunk.
          chars[charIndex] = (chars[charIndex].code xor (key xor mask[charIndex % 7])).toChar()
          charIndex++
        }
        while (charIndex < chars.size)
        // Strings are interned and stored one per chunk in order, which fixes the index that each
        // selector must resolve to.
        pool[index++] = String(chars).intern()
        position += length
        if (position >= encoded.length) {
          return index
        }
        length = encoded[position].code
        position++
      }
    }

    /**
     * Thin wrappers that fix the pool, the cache, the table and the index mask. The seed's low 32
     * bits become the salt.
     */
    private fun decodeString(selector: Int, key: Int, seed: Long): String =
      decodePooledString(encodedRowStrings, rowStrings, rowStringTable, 0xb033, selector, key, seed.toInt())

    private fun decodeMessageKey(selector: Int, key: Int, seed: Long): String =
      decodePooledString(encodedMessageKeys, messageKeys, messageKeyTable, 0xe485, selector, key, seed.toInt())

    /**
     * Finishes decoding of the pooled string chosen by [selector] and caches the result.
     */
    private fun decodePooledString(encoded: Array<String?>, decoded: Array<String?>, table: IntArray, indexMask: Int,
                                   selector: Int, key: Int, salt: Int): String {
      // The index mixes selector, salt and the pool's mask and keeps the low 16 bits. It must land
      // on a filled slot, or the !! below throws.
      val index = (selector xor salt xor indexMask) and 0xffff
      if (decoded[index] == null) {
        val chars = encoded[index]!!.toCharArray()
        // The shift comes from the encoded string's first char, so each string gets its own key
        // adjustment.
        val shift = table[chars[0].code and 0xff]
        val mixedKey = key xor salt
        // Two key bytes are used, the low byte for even positions and the next byte for odd ones.
        // Each is reduced by shift and wrapped into 0..255, for example 10 - 20 = -10 becomes 246.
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
            // After each char, its key byte is rotated right by three within eight bits and XORed
            // with the char just produced. For example, key 0x01 rotates to 0x20 before the XOR,
            // so each char depends on the earlier chars at the same parity.
            evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
          }
          else {
            chars[i] = (chars[i].code xor oddKey).toChar()
            oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
          }
        }
        // Decoded once per index and interned, so later calls with the same selector return the
        // cached string without redoing the work.
        decoded[index] = String(chars).intern()
      }
      return decoded[index]!!
    }
  }
}

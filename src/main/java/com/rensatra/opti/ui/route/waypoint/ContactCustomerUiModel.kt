/*
 * Holds the title and two click callbacks for a contact-customer element. Its equals, hashCode and
 * toString cover all four fields, including the private visible flag. Instances can only be built
 * through the public constructor, which always sets visible to true.
 */
package com.rensatra.opti.ui.route.waypoint

class ContactCustomerUiModel private constructor(
    private val visible: Boolean,
    val title: String,
    val callClickListener: () -> Unit,
    val messageClickListener: () -> Unit,
) {
    constructor(
        title: String,
        callClickListener: () -> Unit,
        messageClickListener: () -> Unit,
    ) : this(
        visible = true,
        title = title,
        callClickListener = callClickListener,
        messageClickListener = messageClickListener,
    )

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContactCustomerUiModel) return false

        if (visible != other.visible) return false
        if (title != other.title) return false
        // Listeners are compared with their own equals, so models built with fresh lambda
        // instances are unequal even when the titles match.
        if (callClickListener != other.callClickListener) return false
        if (messageClickListener != other.messageClickListener) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts at 1 when visible is true, then folds in each field equals checks, multiplying by
        // 31 each time.
        var result = if (visible) 1 else 0
        result = 31 * result + title.hashCode()
        result = 31 * result + callClickListener.hashCode()
        result = 31 * result + messageClickListener.hashCode()
        return result
    }

    override fun toString(): String = buildString {
        append("ContactCustomerUiModel(")
        append("visible=$visible")
        append(", title=$title")
        append(", callClickListener=$callClickListener")
        append(", messageClickListener=$messageClickListener")
        append(')')
    }
}

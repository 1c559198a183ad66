/*
 * Closed root type, so every subtype must be matched exhaustively.
 */
package com.rensatra.opti.ui.waypointlist.items

sealed class WayPointListItem

/*
 * Holds the outcome of trying one route plan: the plan, an optional follow-up plan and any
 * failure.
 */
package app.connection

import K3.RoutePlan

data class ConnectResult(
    val plan: RoutePlan,
     val nextPlan: RoutePlan? = null,
      val throwable: Throwable? = null)

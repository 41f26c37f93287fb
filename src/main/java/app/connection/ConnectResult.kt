package app.connection

/**
 * Both optional fields default to null, so a result may carry only the plan.
 */
data class ConnectResult(
    val plan: Route2,
     val nextPlan: Route2? = null,
      val throwable: Throwable? = null)

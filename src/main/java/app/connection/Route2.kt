package app.connection

/**
 * A plan to connect one route: K3.B. Its members are a = handleSuccess, d = connectTlsEtc,
 * f = retry, g = connectTcp, plus cancel and isReady.
 */
typealias Route2 = K3.B

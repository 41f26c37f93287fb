package app.report

/**
 * Settings of one OAID connect channel ("1", "2" or "3").
 */
class ConnectConfig

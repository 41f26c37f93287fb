package app.plugin

/** A plugin's state (not ad.bridge.PluginState); DeferredAction kind 16 wraps it in a holder. */
class PluginState

/** Holds a [PluginState]. */
class PluginStateHolder(val state: PluginState)

package ad.bridge

/** The app's privacy controller handed to the Pangle SDK config; it overrides none of the SDK's defaults. */
class RouteDatabase

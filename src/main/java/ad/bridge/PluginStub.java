/*
 * Declares a final subclass of sdk.Base that adds no members.
 */
package ad.bridge;

import sdk.Base;

public final class PluginStub extends Base {
}

/*
 * Another final ad view variant with no members of its own.
 */
package selvidor;

public final class AdViewVariantB extends AdViewBase {
}

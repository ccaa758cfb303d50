/*
 * Final concrete ad view that uses AdViewBase behavior unchanged.
 */
package selvidor;

public final class AdViewVariantA extends AdViewBase {
}

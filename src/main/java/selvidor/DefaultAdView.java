/*
 * Concrete AdViewBase that adds no fields or behaviour of its own.
 */
package selvidor;

public final class DefaultAdView extends AdViewBase {

}

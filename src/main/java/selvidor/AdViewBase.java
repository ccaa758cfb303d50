/*
 * Abstract base that all shown ad view variants extend, adding nothing to AdViewRoot.
 */
package selvidor;

public abstract class AdViewBase extends AdViewRoot {
}

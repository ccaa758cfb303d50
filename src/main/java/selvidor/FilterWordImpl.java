/*
 * FilterWord whose name is a public field, returned as it is, possibly null.
 */
package selvidor;

import com.xuancai.adsdk.FilterWord;

public final class FilterWordImpl implements FilterWord {

    public String name;

    /**
     * 过滤词
     *
     * @return 过滤词
     */
    @Override
    public final String getName() {
        return this.name;
    }
}

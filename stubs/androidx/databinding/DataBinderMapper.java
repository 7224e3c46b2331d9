/*
 * Unlike the androidx class, declares no getDataBinder or convertBrIdToString.
 */
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/**
 * Data binding runtime replacement (databinding-runtime is not served by any registry): maps a
 * layout's tag to its layout id and chains the mappers of the libraries.
 */
public abstract class DataBinderMapper {

    /** The layout id for a data binding layout's tag, 0 when this mapper has none. */
    public abstract int getLayoutId(String tag);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}

/*
 * Iterator built on mapView.a whose next returns the f field of the node that a() yields.
 */
package unnamed;

import com.google.gson.internal.LinkedHashTreeMap;

public class LinkedHashTreeMapIterator extends LinkedHashTreeMap.e {
    public final LinkedHashTreeMap.d map;

    public LinkedHashTreeMapIterator(LinkedHashTreeMap.d mapView) {
        super(mapView.a);
        this.map = mapView;
    }

    @Override
    public Object next() {
        return a().f;
    }
}

/* Stand-in for Apache Weex (not served by any registry): what a page declares for one component. */
package com.taobao.weex.ui.action;

import java.util.LinkedHashSet;
import java.util.Set;

public class BasicComponentData {
    private final String ref;
    private final String componentType;
    private final String parentRef;
    private final Set<String> events = new LinkedHashSet<>();

    public BasicComponentData(String ref, String componentType, String parentRef) {
        this.ref = ref;
        this.componentType = componentType;
        this.parentRef = parentRef;
    }

    public String getRef() {
        return ref;
    }

    public String getComponentType() {
        return componentType;
    }

    public String getParentRef() {
        return parentRef;
    }

    public Set<String> getEvents() {
        return events;
    }
}

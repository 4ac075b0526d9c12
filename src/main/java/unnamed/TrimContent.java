/*
 * Holds a trim's three animated values (start, end, offset), registers them with the layer, and
 * relays any of their updates to its own listeners. PathTrimUtils reads the current values to cut
 * paths.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Trims the paths it applies to: start and end in percent of the length, offset in degrees.
 */
public class TrimContent implements ContentItem, ValueAnimation.Listener {
    /**
     * Filled through addListener; each listener is called once per update of any of the three
     * animations.
     */
    private final List<ValueAnimation.Listener> listeners = new ArrayList<>();
    private final String name;
    private final TrimPathModel.Mode type;
    private final ValueAnimation<?, Float> start;
    private final ValueAnimation<?, Float> end;
    private final ValueAnimation<?, Float> offset;

    public TrimContent(AnimationLayer layer, String name, TrimPathModel.Mode type,
            ValueAnimation<?, Float> start, ValueAnimation<?, Float> end, ValueAnimation<?, Float> offset) {
        this.name = name;
        this.type = type;
        this.start = start;
        this.end = end;
        this.offset = offset;
        // Adding each animation to the layer and subscribing to it means a change in any one of
        // start, end or offset triggers onValueChanged.
        layer.addAnimation(start);
        layer.addAnimation(end);
        layer.addAnimation(offset);
        start.addUpdateListener(this);
        end.addUpdateListener(this);
        offset.addUpdateListener(this);
    }

    @Override
    public void onValueChanged() {
        for (ValueAnimation.Listener listener : listeners) {
            listener.onValueChanged();
        }
    }

    @Override
    public void setContents(List<ContentItem> contentsBefore, List<ContentItem> contentsAfter) {
    }

    @Override
    public String getName() {
        return name;
    }

    public TrimPathModel.Mode getType() {
        return type;
    }

    public void addListener(ValueAnimation.Listener listener) {
        listeners.add(listener);
    }

    public ValueAnimation<?, Float> getStart() {
        return start;
    }

    public ValueAnimation<?, Float> getEnd() {
        return end;
    }

    public ValueAnimation<?, Float> getOffset() {
        return offset;
    }
}

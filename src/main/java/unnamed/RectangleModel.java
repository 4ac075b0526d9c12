/*
 * Immutable description of an animated rectangle: a name plus animatable position, size and corner
 * radius, each returned unchanged by its getter.
 */
package unnamed;

public class RectangleModel {
    private final String name;
    private final AnimatablePointValue position;
    private final AnimatablePointValue size;
    private final AnimatableFloatValue cornerRadius;

    /**
     * All fields are final and set only here; the model keeps no other state.
     */
    public RectangleModel(String name, AnimatablePointValue position, AnimatablePointValue size,
            AnimatableFloatValue cornerRadius) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.cornerRadius = cornerRadius;
    }

    public String getName() {
        return name;
    }

    public AnimatablePointValue getPosition() {
        return position;
    }

    public AnimatablePointValue getSize() {
        return size;
    }

    public AnimatableFloatValue getCornerRadius() {
        return cornerRadius;
    }
}

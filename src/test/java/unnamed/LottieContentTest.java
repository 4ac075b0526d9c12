/*
 * Checks Lottie-style shape content and keyframe parts against measured path lengths and parsed
 * values. Every animatable value is a single keyframe from progress 0 to 1, so moving the shared
 * layer to progress 1 takes each value from its start to its end. Native graphics mode makes
 * PathMeasure return real lengths.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LottieContentTest {
    /**
     * Contents built with this layer follow its progress, which is how each test moves their
     * values.
     */
    private final AnimationLayer layer = new AnimationLayer();

    private static AnimatablePointValue point(PointF from, PointF to) {
        // One keyframe covering progress 0 to 1, going from the first value to the second.
        return new AnimatablePointValue(Collections.singletonList(new Keyframe<>(from, to, 0f, 1f)));
    }

    private static AnimatableFloatValue number(float from, float to) {
        return new AnimatableFloatValue(Collections.singletonList(new Keyframe<>(from, to, 0f, 1f)));
    }

    private static float length(Path path) {
        // PathMeasure.getLength measures only the path's first contour.
        return new PathMeasure(path, false).getLength();
    }

    @Test
    public void roundedRectangleCapsTheRadiusAndRebuildsOnlyAfterAChange() {
        // 100 x 40, radius 30 -> capped at 20: two straight runs of 60 and four quarter arcs of radius 20
        RectangleModel model = new RectangleModel("rect", point(new PointF(50, 50), new PointF(50, 50)),
                point(new PointF(100, 40), new PointF(200, 40)), number(30f, 30f));
        RoundedRectangleContent content = new RoundedRectangleContent(new LottieDrawable(), layer, model);

        Path path = content.getPath();
        // Two straight runs of 60 plus four quarter arcs, which together make one circle of radius
        // 20. The 1.5 tolerance absorbs the arc approximation.
        assertEquals(2 * 60 + 2 * Math.PI * 20, length(path), 1.5);
        // Resetting the returned path and asking again gives an empty path, so getPath hands back
        // one cached Path and does not rebuild while nothing has changed.
        path.reset();
        assertEquals(0f, length(content.getPath()), 0f);

        // Progress 1 makes the size 200 by 40. The radius stays capped at 20, so the straight runs
        // become 160 and 0.
        layer.setProgress(1f);
        assertEquals(2 * 160 + 2 * Math.PI * 20, length(content.getPath()), 1.5);
    }

    @Test
    public void roundedRectangleAppliesASimultaneousTrim() {
        // A 100 by 100 square without rounding has a perimeter of 400.
        RectangleModel model = new RectangleModel("rect", point(new PointF(0, 0), new PointF(0, 0)),
                point(new PointF(100, 100), new PointF(100, 100)), number(0f, 0f));
        RoundedRectangleContent content = new RoundedRectangleContent(new LottieDrawable(), layer, model);
        // The expected lengths match only the simultaneous trim, so this individual trim is not
        // applied to the path.
        TrimContent individual = new TrimContent(layer, "i", TrimPathModel.Mode.Individually,
                number(0f, 0f).createAnimation(), number(10f, 10f).createAnimation(), number(0f, 0f).createAnimation());
        TrimContent trim = new TrimContent(layer, "t", TrimPathModel.Mode.Simultaneously,
                number(0f, 0f).createAnimation(), number(50f, 25f).createAnimation(), number(0f, 0f).createAnimation());
        content.setContents(new ArrayList<>(Arrays.asList(individual, trim)), new ArrayList<>());

        // An end of 50 out of 100 keeps half of the 400 perimeter, 200. At progress 1 the end is
        // 25, which leaves 100.
        assertEquals(200f, length(content.getPath()), 0.5f);
        layer.setProgress(1f);
        assertEquals(100f, length(content.getPath()), 0.5f);
    }

    @Test
    public void pointKeyframeAnimationInterpolatesBetweenItsPoints() {
        Keyframe<PointValue> keyframe = new Keyframe<>(new PointValue(0f, 10f), new PointValue(100f, 30f), 0f, 1f);
        PointKeyframeAnimation animation = new PointKeyframeAnimation(Collections.singletonList(keyframe));

        // The expected 25 and 15 lie a quarter of the way from 0 to 100 and from 10 to 30.
        PointValue quarter = animation.a(keyframe, 0.25f);
        assertEquals(25f, quarter.getX(), 0f);
        assertEquals(15f, quarter.getY(), 0f);
        // Halfway through the progress, x is expected at 50.
        animation.setProgress(0.5f);
        assertEquals(50f, animation.getValue().getX(), 0f);
    }

    @Test(expected = IllegalStateException.class)
    public void pointKeyframeAnimationNeedsBothEnds() {
        // The keyframe's end value is null, and this test expects that to end in
        // IllegalStateException.
        Keyframe<PointValue> keyframe = new Keyframe<>(new PointValue(0f, 0f), null, 0f, 1f);
        new PointKeyframeAnimation(Collections.singletonList(keyframe)).a(keyframe, 0.5f);
    }

    @Test
    public void fontCharacterIsReadFromJson() throws Exception {
        // One shape group named A, holding one nested group.
        JSONObject json = new JSONObject("{\"ch\":\"A\",\"size\":12,\"w\":6.5,\"style\":\"Bold\",\"fFamily\":\"Sans\","
                + "\"data\":{\"shapes\":[{\"ty\":\"gr\",\"nm\":\"A\",\"it\":[{\"ty\":\"gr\",\"nm\":\"inner\"}]}]}}");

        // A plain new LottieComposition is enough here for the composition argument.
        FontCharacter character = FontCharacter.FontCharacterParser.parse(json, new LottieComposition());

        assertEquals('A', character.character);
        assertEquals(12, character.size);
        assertEquals(6.5, character.getWidth(), 0);
        List<ShapeGroupData> shapes = character.getShapes();
        assertEquals(1, shapes.size());
        assertEquals("A", shapes.get(0).getName());
        // Only the outer group counts as a shape, and the nested group is one of its items.
        assertEquals(1, shapes.get(0).getItems().size());
        // hashCode is expected to equal hashOf for the character, font family and style read from
        // ch, fFamily and style.
        assertEquals(FontCharacter.hashOf('A', "Sans", "Bold"), character.hashCode());
        // JSON without shapes and a null composition still give an empty shape list, not null and
        // no exception.
        assertTrue(FontCharacter.FontCharacterParser.parse(new JSONObject("{\"ch\":\"b\",\"data\":{}}"), null)
                .getShapes().isEmpty());
    }
}

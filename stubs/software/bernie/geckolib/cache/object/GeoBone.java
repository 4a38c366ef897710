// Stand-in for GeckoLib's GeoBone: a named bone of a geometry and its Y rotation.
package software.bernie.geckolib.cache.object;

public class GeoBone {

    private final String name;
    private float rotY;
    private boolean rotationChanged;

    public GeoBone(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public float getRotY() {
        return rotY;
    }

    public void setRotY(float rotY) {
        this.rotY = rotY;
    }

    public void markRotationAsChanged() {
        rotationChanged = true;
    }
}

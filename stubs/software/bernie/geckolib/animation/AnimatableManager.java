// Stand-in for GeckoLib's AnimatableManager: only the registrar handed to registerControllers.
package software.bernie.geckolib.animation;

public class AnimatableManager {

    public static class ControllerRegistrar {
    }
}

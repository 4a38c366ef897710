// Stand-in for GeckoLib's AnimatableInstanceCache: the animation state of one animatable; the
// stand-in renderer plays no animations, so it keeps only its owner.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoItem;

public class AnimatableInstanceCache {

    private final GeoItem animatable;

    public AnimatableInstanceCache(GeoItem animatable) {
        this.animatable = animatable;
    }
}

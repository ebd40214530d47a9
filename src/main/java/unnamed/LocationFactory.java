/*
 * Channel subclass built from Settings whose getStatus always hands back a new, empty
 * LocationStore.
 */
package unnamed;

public final class LocationFactory extends Channel {
    public LocationFactory(Settings settings) {
        super(settings);
    }

    public final LocationStore getStatus() {
        return new LocationStore();
    }
}

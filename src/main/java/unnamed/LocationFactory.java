package unnamed;

public final class LocationFactory extends Channel {
    public LocationFactory(Settings settings) {
        super(settings);
    }

    public final LocationStore createLocation() {
        return new LocationStore();
    }
}

package android.app.wallpaper;

/**
 * Test-only placeholder: Robolectric 4.18.1's wallpaper shadow names this class, which the SDK 35
 * android-all jar lacks; without it WallpaperManager can't be used in tests.
 */
public final class WallpaperDescription {
}

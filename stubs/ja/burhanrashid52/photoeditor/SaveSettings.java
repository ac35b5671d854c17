// Stands in for the PhotoEditor library's SaveSettings (com.burhanrashid52:photoeditor).
package ja.burhanrashid52.photoeditor;

public class SaveSettings {
    final boolean clearViewsEnabled;
    final boolean transparencyEnabled;

    private SaveSettings(Builder builder) {
        clearViewsEnabled = builder.clearViewsEnabled;
        transparencyEnabled = builder.transparencyEnabled;
    }

    public static class Builder {
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;

        public Builder setClearViewsEnabled(boolean enabled) {
            clearViewsEnabled = enabled;
            return this;
        }

        public Builder setTransparencyEnabled(boolean enabled) {
            transparencyEnabled = enabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}

package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): track choice; audio files have one track, so the parameters are kept only as given. */
public class DefaultTrackSelector extends MappingTrackSelector {
    private Parameters parameters = new Parameters();

    /**
     * The factory is ignored here; ExoPlayer creates its adaptive track selections with it.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public static final class Parameters {
    }

    public static final class ParametersBuilder {
        public Parameters build() {
            return new Parameters();
        }
    }
}

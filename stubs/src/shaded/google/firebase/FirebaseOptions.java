/*
 * Stand-in for the shaded Firebase options, which no public registry serves: the values the app
 * gave.
 */
package shaded.google.firebase;

public final class FirebaseOptions {
    private final String projectId;
    private final String applicationId;
    private final String apiKey;

    private FirebaseOptions(String projectId, String applicationId, String apiKey) {
        this.projectId = projectId;
        this.applicationId = applicationId;
        this.apiKey = apiKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public static class FirebaseOptionsBuilder {
        private String projectId;
        private String applicationId;
        private String apiKey;

        public FirebaseOptionsBuilder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public FirebaseOptionsBuilder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public FirebaseOptionsBuilder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        /**
         * Unset values stay null here; Firebase's own build() rejects options whose application ID
         * is empty.
         */
        public FirebaseOptions build() {
            return new FirebaseOptions(projectId, applicationId, apiKey);
        }
    }
}

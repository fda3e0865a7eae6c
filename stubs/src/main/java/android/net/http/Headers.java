/*
 * Stand-in for android.net.http.Headers, which is gone from Android SDK 35.
 * It holds the response headers that CacheLoader builds from a cache entry.
 */
package android.net.http;

public class Headers {

    /**
     * Write-only here; the real class has getters.
     */
    private String contentType;
    private String location;
    private String expires;
    private String contentDisposition;
    private String xPermittedCrossDomainPolicies;

    public void setContentType(String value) {
        contentType = value;
    }

    public void setLocation(String value) {
        location = value;
    }

    public void setExpires(String value) {
        expires = value;
    }

    public void setContentDisposition(String value) {
        contentDisposition = value;
    }

    public void setXPermittedCrossDomainPolicies(String value) {
        xPermittedCrossDomainPolicies = value;
    }
}

/*
 * Marker used only as a Jackson view; properties tagged with it get signed.
 */
package org.zalando.emsig.model;

/**
 * <pre><code>{@literal @}JsonView(IncludeInSignature.class)</code></pre>
 */
public final class IncludeInSignature {

    private IncludeInSignature() {}

}

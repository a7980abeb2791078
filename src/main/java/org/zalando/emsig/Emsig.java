/*
 * A facade that signs with one configuration and validates against a list of configurations, with
 * both sides sharing one canonical JSON writer derived from the caller's ObjectMapper. The
 * constructors all lead to the three-argument form. A bare passphrase becomes an "HS256"
 * configuration, and a single configuration is used both for signing and as the only validation
 * configuration. sign and validate delegate to the DefaultSigner and DefaultSignatureValidator
 * built here.
 */
package org.zalando.emsig;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalando.emsig.exception.SignatureException;
import org.zalando.emsig.model.IncludeInSignature;
import org.zalando.emsig.model.Signable;
import org.zalando.emsig.model.Signature;

@SuppressWarnings("TypeMayBeWeakened")
public final class Emsig implements Signer, SignatureValidator {

    private final DefaultSigner signer;
    private final DefaultSignatureValidator validator;

    public Emsig(final ObjectMapper objectMapper, final String passphrase) {
        this(objectMapper, new SignatureConfiguration("HS256", passphrase));
    }

    public Emsig(final ObjectMapper objectMapper, final SignatureConfiguration configuration) {
        this(objectMapper, configuration, Collections.singletonList(configuration));
    }

    public Emsig(
            final ObjectMapper objectMapper,
            final SignatureConfiguration signingConfiguration,
            final List<SignatureConfiguration> validationConfigurations
    ) {
        final ObjectWriter canonicalObjectWriter = canonicalObjectWriter(objectMapper);
        // Validation uses only validationConfigurations. If the signing configuration is not in
        // that list, this instance's own signatures fail its validate.
        final List<DefaultSigner> signers = createSigners(canonicalObjectWriter, validationConfigurations);

        this.signer = new DefaultSigner(canonicalObjectWriter, signingConfiguration);
        this.validator = new DefaultSignatureValidator(signers);
    }

    private static List<DefaultSigner> createSigners(final ObjectWriter objectWriter, final List<SignatureConfiguration> configurations) {
        final List<DefaultSigner> delegates = new ArrayList<>(configurations.size());

        for (final SignatureConfiguration configuration : configurations) {
            delegates.add(new DefaultSigner(objectWriter, configuration));
        }

        return delegates;
    }

    /**
     * Works on a copy so the caller's mapper keeps its settings, then fixes everything that shapes
     * the output bytes. It sorts properties alphabetically, removes indentation and the pretty
     * printer, and always writes nulls. It writes only properties in the IncludeInSignature view,
     * because disabling DEFAULT_VIEW_INCLUSION drops properties that have no view. It also writes
     * BigDecimal in plain notation and escapes non-ASCII characters. As a result, signer and
     * validator produce identical bytes for the same object.
     */
    static ObjectWriter canonicalObjectWriter(final ObjectMapper objectMapper) {
        final ObjectMapper copiedObjectMapper = objectMapper.copy();
        copiedObjectMapper.disable(MapperFeature.DEFAULT_VIEW_INCLUSION);
        copiedObjectMapper.enable(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY);
        copiedObjectMapper.disable(SerializationFeature.INDENT_OUTPUT);
        copiedObjectMapper.enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);
        copiedObjectMapper.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);
        copiedObjectMapper.setDefaultPrettyPrinter(null);
        copiedObjectMapper.setSerializationInclusion(JsonInclude.Include.ALWAYS);

        return copiedObjectMapper.writerWithView(IncludeInSignature.class)
                .with(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN)
                .with(JsonGenerator.Feature.ESCAPE_NON_ASCII);
    }

    @Override
    public Signature sign(final Signable signable) {
        return signer.sign(signable);
    }

    @Override
    public void validate(final Signable signable) throws SignatureException {
        validator.validate(signable);
    }

}

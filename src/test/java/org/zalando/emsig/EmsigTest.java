/*
 * Tests for signing an Order, whose two view-marked fields make up the signed content, and
 * checking the result against fixed HMAC hex values computed outside Java. They also cover
 * validation, key rotation, missing or truncated signatures, and that the caller's mapper settings
 * neither change the signed bytes nor get changed. The signed helper computes the signature and
 * stores it on the order, and tests that validate successfully call it first.
 */
package org.zalando.emsig;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.math.BigDecimal;
import java.util.Collections;

import org.junit.Test;
import org.zalando.emsig.exception.InvalidSignatureException;
import org.zalando.emsig.exception.MissingSignatureException;
import org.zalando.emsig.model.IncludeInSignature;
import org.zalando.emsig.model.Signable;
import org.zalando.emsig.model.Signature;

public class EmsigTest {

    // openssl dgst -sha256 -hmac secret over {"amount":12.50,"id":"order-1"}
    private static final String ORDER_HS256 = "b4ebfde809e422ff9f19a1c891af1c468760d0c90b6ecb9835f751fe756eee8b";

    /**
     * JUnit 4 builds a new test instance for each test method, so the features that later tests
     * switch on in this mapper do not carry over to other tests.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * Only id and amount carry the IncludeInSignature view, so the expected hashes are over JSON
     * holding just those two keys, in alphabetical order.
     */
    public static final class Order implements Signable {

        @JsonView(IncludeInSignature.class)
        public String id = "order-1";

        @JsonView(IncludeInSignature.class)
        public BigDecimal amount = new BigDecimal("12.50");

        public String note = "not signed";

        /**
         * The field is private, so only this test class can set it, either through the signed
         * helper or by direct assignment.
         */
        private Signature signature;

        @Override
        public Signature getSignature() {
            return signature;
        }

    }

    /**
     * Takes any Signer, so both Emsig and DefaultSigner fit here.
     */
    private static Order signed(final Signer signer) {
        final Order order = new Order();
        order.signature = signer.sign(order);
        return order;
    }

    @Test
    public void signsWithHmacSha256OfCanonicalJson() {
        assertEquals(ORDER_HS256, new Emsig(mapper, "secret").sign(new Order()).getValue());
    }

    @Test
    public void validatesSignedObjectAndRejectsChangedField() throws Exception {
        final Emsig emsig = new Emsig(mapper, "secret");
        final Order order = signed(emsig);

        emsig.validate(order);

        // Changing a signed field after signing leaves the stored signature stale, so validation
        // must throw.
        order.amount = new BigDecimal("99.00");
        assertThrows(InvalidSignatureException.class, () -> emsig.validate(order));
    }

    @Test
    public void rotationAcceptsAnyListedKey() throws Exception {
        final SignatureConfiguration oldConfiguration = new SignatureConfiguration("HS256", "old");
        final SignatureConfiguration newConfiguration = new SignatureConfiguration("HS256", "new");
        // The second argument signs, and the list holds every key that validation accepts, so
        // orders signed with the old key still pass.
        final Emsig emsig = new Emsig(mapper, newConfiguration, asList(newConfiguration, oldConfiguration));

        emsig.validate(signed(emsig));
        emsig.validate(signed(new Emsig(mapper, oldConfiguration)));

        // A passphrase absent from the list is rejected even though the algorithm matches.
        final Order unlisted = signed(new Emsig(mapper, "other"));
        assertThrows(InvalidSignatureException.class, () -> emsig.validate(unlisted));
    }

    @Test
    public void signsWithChosenAlgorithm() {
        final Emsig emsig = new Emsig(mapper, new SignatureConfiguration("HS512", "secret"));

        // openssl dgst -sha512 -hmac secret over the same JSON
        assertEquals("5080a0b4fe51d3261b78ececa23be24e09085159edcd86236295a40e147ced22"
                + "fd863e4532c6dd720f99b7808ef2a2c139824489820077ffb5e4bbfdb97aabdb",
                emsig.sign(new Order()).getValue());
    }

    @Test
    public void signerAndValidatorWorkOnTheirOwn() throws Exception {
        final DefaultSigner signer = new DefaultSigner(mapper, new SignatureConfiguration("HS256", "secret"));
        final Order order = signed(signer);

        assertEquals(ORDER_HS256, order.getSignature().getValue());
        // The validator is built from the signer list alone, with no Emsig involved.
        new DefaultSignatureValidator(Collections.singletonList(signer)).validate(order);
    }

    @Test
    public void nullSignatureOrEmptyValueIsMissing() {
        final Emsig emsig = new Emsig(mapper, "secret");
        final Order order = new Order();

        // Both a null signature and an empty value count as missing rather than invalid.
        assertThrows(MissingSignatureException.class, () -> emsig.validate(order));

        order.signature = new Signature("");
        assertThrows(MissingSignatureException.class, () -> emsig.validate(order));
    }

    @Test
    public void prefixOfSignatureIsInvalid() {
        final Order order = new Order();
        // Keeps the first ten hex characters, so a comparison that only checks a prefix would
        // wrongly accept it.
        order.signature = new Signature(ORDER_HS256.substring(0, 10));

        assertThrows(InvalidSignatureException.class, () -> new Emsig(mapper, "secret").validate(order));
    }

    @Test
    public void fieldOutsideViewIsNotSigned() {
        final Order order = new Order();
        // The note has no view, so changing it still gives the same hash as the untouched order.
        order.note = "changed";

        assertEquals(ORDER_HS256, new Emsig(mapper, "secret").sign(order).getValue());
    }

    @Test
    public void callersMapperIsLeftUnchanged() {
        // Indented output would change the bytes, yet the hash stays the same, and the feature is
        // still on afterwards.
        mapper.enable(SerializationFeature.INDENT_OUTPUT);

        assertEquals(ORDER_HS256, new Emsig(mapper, "secret").sign(new Order()).getValue());
        assertTrue(mapper.isEnabled(SerializationFeature.INDENT_OUTPUT));
    }

    @Test
    public void nullFieldIsSignedWhateverTheCallersInclusion() {
        // Under NON_NULL the caller's mapper would drop amount, but the expected JSON keeps
        // "amount":null.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        final Order order = new Order();
        order.amount = null;

        // openssl dgst -sha256 -hmac secret over {"amount":null,"id":"order-1"}
        assertEquals("08c6f1f62e76531f94902ee73e1004bf2b311d177a8ed2de5f08593f525faf92",
                new Emsig(mapper, "secret").sign(order).getValue());
    }

    @Test
    public void nonAsciiAndBigDecimalAreSignedCanonically() {
        final Order order = new Order();
        order.id = "z\u00e9";
        // The exponent form 1E+2 must appear in the signed JSON as the plain number 100.
        order.amount = new BigDecimal("1E+2");

        // openssl dgst -sha256 -hmac secret over {"amount":100,"id":"z\u00E9"}
        assertEquals("2775f49ce925786e9b695f8628ec0739644b3220bc950c7eae7405632d035ebf",
                new Emsig(mapper, "secret").sign(order).getValue());
    }

}

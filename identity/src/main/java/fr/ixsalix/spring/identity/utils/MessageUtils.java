package fr.ixsalix.spring.identity.utils;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.NoSuchMessageException;
import org.springframework.context.support.ResourceBundleMessageSource;

/**
 * Some message utils to facilitate the accessibility
 *
 */
public class MessageUtils {

    /**
     * This runs before BASENAME's line. It works only because BASENAME is a compile-time constant,
     * so keep it one.
     */
    private static final ResourceBundleMessageSource SOURCE = new IdentityResourceBundleMessageSource();

    /**
     * Classpath base name of the bundle. Per-locale files add a locale suffix to it.
     */
    private static final String BASENAME = "META-INF/i18n/asserts";

    private static final Log LOG = LogFactory.getLog(MessageUtils.class);

    // Generic
    public static final String NULL_RESOURCE = "null.check.generic.resource";
    public static final String NULL_ID = "null.check.generic.id";
    public static final String NULL_IDS = "null.check.generic.ids";

    private MessageUtils() {
    }

    /**
     * Get the internal assert message for the given key
     *
     * @param key
     *            key of the i18n message, in the given basename
     * @return the message
     */
    public static String getAssertMessage(final String key) {
        try {
            // No message arguments are passed for any key.
            return SOURCE.getMessage(key, null, Locale.getDefault());
        } catch (final NoSuchMessageException e) {
            LOG.warn(String.format("No message found for key %s, falling back to locale %s", key, Locale.ENGLISH), e);
            // If the key is also missing for Locale.US, NoSuchMessageException reaches the caller.
            return SOURCE.getMessage(key, null, Locale.US);
        }
    }

    /**
     * Message source preconfigured with the assert messages basename
     *
     */
    private static class IdentityResourceBundleMessageSource extends ResourceBundleMessageSource {
        public IdentityResourceBundleMessageSource() {
            super.setBasename(BASENAME);
        }
    }
}

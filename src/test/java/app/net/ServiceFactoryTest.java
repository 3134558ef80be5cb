/*
 * Tests ServiceFactory.create, which implements an interface whose methods carry @Cache by
 * building CacheRequest objects. The key is the @Cache key followed by each @Path argument in
 * order. The encrypt flag comes from the annotation and the type from the return type's argument.
 * The @Body argument becomes the default value. Every parameter needs exactly one of @Path or
 * @Body; otherwise create throws immediately and names the parameter.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import annotation.Body;
import annotation.Cache;
import annotation.Path;
import app.cache.core.CacheRequest;

public class ServiceFactoryTest {

    interface Keys {
        @Cache(key = "user", encrypt = true, expiry = 3)
        CacheRequest<Integer> user(@Path String id, @Path String part, @Body Integer fallback);
    }

    interface Unannotated {
        @Cache(key = "k")
        CacheRequest<String> get(String id);
    }

    interface Doubled {
        @Cache(key = "k")
        CacheRequest<String> get(@Path @Body String id);
    }

    @Test
    public void requestCarriesKeyPathsFlagsTypeAndDefault() {
        Keys keys = ServiceFactory.create(Keys.class);
        CacheRequest<Integer> request = keys.user("4", "2", 9);
        // "user" plus "4" plus "2". An empty path argument adds nothing, so the later call gives
        // "user1".
        assertEquals("user42", request.getKey());
        assertTrue(request.isEncrypt());
        assertEquals(Integer.class, request.getType());
        assertEquals(Integer.valueOf(9), request.getDefaultValue());
        assertEquals("user1", keys.user("1", "", 0).getKey());
        try {
            // A null body argument is rejected with a RuntimeException.
            keys.user("1", "2", null);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void parametersWithoutOrWithTwoAnnotationsAreRejected() {
        for (Class<?> service : new Class<?>[]{Unannotated.class, Doubled.class}) {
            try {
                ServiceFactory.create(service);
                fail(service.getSimpleName());
            } catch (IllegalArgumentException e) {
                // Parameters are numbered from 1 in the message.
                assertTrue(e.getMessage(), e.getMessage().contains("(parameter #1)"));
            }
        }
    }
}

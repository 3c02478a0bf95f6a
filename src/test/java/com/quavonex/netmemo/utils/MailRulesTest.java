/*
 * Checks three rules that mail sending relies on: how a destination string is split into addresses
 * or refused, which Content-Type the attachment gets from its file name, and which exception
 * GmailWrapper's private 400 handler throws for a given response body. The attachment test builds
 * a full message, and the 400 test reaches the handler by reflection.
 */
package com.quavonex.netmemo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.quavonex.netmemo.utils.errors.GoogleAccountWithoutGmailException;
import com.quavonex.netmemo.utils.errors.UnrecoverableException;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;

/** The rules sending rests on: destination parsing, the attachment's type, GmailWrapper's 400 answer. */
public class MailRulesTest {

    @Test
    public void destinationStringsAreSplitOrRefused() {
        InternetAddress[] two = MimeMessageMaker.parseDestinationString("a@example.com, b@example.org");
        assertEquals(2, two.length);
        assertEquals("b@example.org", two[1].getAddress());
        // Text that is not an address gives an empty array rather than an exception.
        assertEquals(0, MimeMessageMaker.parseDestinationString("not an address").length);

        assertTrue(EmailHelper.isEmailAddressOK("a@example.com"));
        assertFalse(EmailHelper.isEmailAddressOK(""));
        assertFalse(EmailHelper.isEmailAddressOK("not an address"));
    }

    @Test
    public void attachmentTypeFollowsTheExtension() throws Exception {
        assertEquals("audio/mpeg; name=\"memo.mp3\"", attachmentType("memo.mp3"));
        assertEquals("audio/wav; name=\"memo.wav\"", attachmentType("memo.wav"));
    }

    private static String attachmentType(String name) throws Exception {
        MimeMultipart parts = (MimeMultipart) new MimeMessageMaker()
                .make(new NetMemoMessage("a@example.com", "s", "b", new File(name))).getContent();
        // The test takes part 1, the second part, as the attachment. The first Content-Type value
        // is compared whole, name parameter included.
        return parts.getBodyPart(1).getHeader("Content-Type")[0];
    }

    @Test
    public void badRequestMeansNoGmailOnlyForFailedPrecondition() throws Exception {
        Method m = GmailWrapper.class.getDeclaredMethod("handleResponseCode400", String.class);
        m.setAccessible(true);
        // A failedPrecondition reason counts even when it is not the first. A body that is not
        // JSON is expected to end as unrecoverable.
        String[] bodies = {
                "{\"error\":{\"errors\":[{\"reason\":\"invalidArgument\"},{\"reason\":\"failedPrecondition\"}]}}",
                "{\"error\":{\"errors\":[{\"reason\":\"invalidArgument\"}]}}",
                "<html>Bad Request</html>",
        };
        Class<?>[] expected = {GoogleAccountWithoutGmailException.class,
                UnrecoverableException.class, UnrecoverableException.class};
        for (int i = 0; i < bodies.length; i++) {
            try {
                // Invoke wraps whatever the handler throws, so the cause is what gets checked. The
                // fail call's AssertionError is not caught, so the handler must throw for every
                // body.
                m.invoke(new GmailWrapper(null), bodies[i]);
                fail(bodies[i]);
            } catch (InvocationTargetException e) {
                assertEquals(bodies[i], expected[i], e.getCause().getClass());
            }
        }
    }
}

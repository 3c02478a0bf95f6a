/*
 * Checks addresses and builds the HTML body and subject line of outgoing memos. fixEmailBody needs
 * the Context passed to the constructor to read the tip messages and the store link.
 * isEmailAddressOK is static and needs no Context.
 */
package com.quavonex.netmemo.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.boxbe.pub.email.EmailAddress;
import com.quavonex.netmemo.R;

import timber.log.Timber;

import java.util.Date;

import javax.mail.internet.InternetAddress;

public class EmailHelper {
    private Context ctx;

    public EmailHelper(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * An address counts as valid only if parsing yields at least one address; parse exceptions are
     * logged and give false.
     */
    public static boolean isEmailAddressOK(String input) {
        InternetAddress[] emailAddr;
        try {
            emailAddr = EmailAddress.extractHeaderAddresses(input);
            if(emailAddr==null) return false;
            if(emailAddr.length==0) return false; // emailAddr is not null, if e-mail was set to ""!
        } catch (Exception e) {
            Timber.e("Error when verifying e-mail address!", e);
            return false;
        }
        return true;
    }

    public String fixEmailBody(String emailText, boolean addSignature) {
        String finalBody="<p>"+emailText+"</p>";
        // Each entry of email_tip_messages becomes its own paragraph, followed by a horizontal
        // rule and a link built from Misc.getPlayStoreURL.
        if(addSignature) {
            String[] messages = ctx.getResources().getStringArray(R.array.email_tip_messages);
            for(int i = 0; i<messages.length; i++) {
                finalBody+="<p>"+messages[i]+"</p>";
            }

            finalBody+="<hr>";
            finalBody+="<p>Sent with <a href=\""+ Misc.getPlayStoreURL(ctx) +"\">Netmemo</a>";
        }
        else{
            if( finalBody.compareTo("") == 0)
                finalBody="<p></p>";
        }
        return finalBody;
    }

    /**
     * Subject is "[time part] suffix". Example: addTime true, subject "Note", suffix
     * "Call" gives "Note <timestamp> Call". With addTime false and both strings empty the result
     * is "...".
     */
    public String fixEmailSubject(String subject, boolean addTime, String suffix) {
        // kk is the hour field counting 1 to 24, so midnight is shown as 24.
        String timestamp = (String) DateFormat.format("yyyy-MM-dd, kk:mm", new Date());

        String datetimePart = timestamp;
        if(!addTime)
            datetimePart=subject;
        else {
            if(subject.compareTo("")==0)
                datetimePart = timestamp;
            else{
                datetimePart = subject +" " +timestamp;
            }
        }

        // Worked cases: with addTime false, subject "Note" and suffix "", the result is "Note".
        // With addTime false, subject "" and suffix "Call", datetimePart is empty, so the result
        // is just "Call".
        String finalSubject = suffix;
        if (finalSubject.compareTo("") != 0) {
            if (datetimePart.compareTo("") != 0)
                finalSubject = datetimePart +" " +suffix;
        } else {
            finalSubject = datetimePart;
        }
        if( finalSubject.compareTo("") == 0)
            finalSubject="...";

        return finalSubject;
    }
}

// Stands in for the boxbe email-address parser: hands the work to javax.mail's strict header parsing.
package com.boxbe.pub.email;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public final class EmailAddress {

  private EmailAddress() {
  }

  /** The addresses in the header text; an empty array when there are none or the text is not an address list. */
  public static InternetAddress[] extractHeaderAddresses(String header) {
    if (header == null) {
      return new InternetAddress[0];
    }
    try {
      return InternetAddress.parseHeader(header, true);
    } catch (AddressException e) {
      return new InternetAddress[0];
    }
  }
}

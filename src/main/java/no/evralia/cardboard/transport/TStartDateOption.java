/*
 * Serializable holder for a start date option's name and date text.
 */
package no.evralia.cardboard.transport;

import java.io.Serializable;

public class TStartDateOption implements Serializable {
    public String name;
    public String transportDate;
}

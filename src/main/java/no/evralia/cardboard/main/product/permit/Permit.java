package no.evralia.cardboard.main.product.permit;

import java.io.Serializable;

/**
 * A permit the user holds; Serializable so it can be handed back in a result intent.
 */
public class Permit implements Serializable {
    public String id;
    public String name;
    public String regNumber;
    /**
     * Kept as the string the backend sent.
     */
    public String startDate;
}

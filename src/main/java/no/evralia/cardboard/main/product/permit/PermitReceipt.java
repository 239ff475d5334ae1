/*
 * The title and message shown as a permit's receipt.
 */
package no.evralia.cardboard.main.product.permit;

public class PermitReceipt {
    public String permitReceiptTitle;
    public String permitReceiptMessage;
}

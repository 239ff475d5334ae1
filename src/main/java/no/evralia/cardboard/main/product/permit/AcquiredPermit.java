/*
 * Pairs a permit with its receipt in two public, mutable fields.
 */
package no.evralia.cardboard.main.product.permit;

public class AcquiredPermit {
    public Permit permit;
    public PermitReceipt permitReceipt;
}

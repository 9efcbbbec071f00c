/*
 * Holds one purchase for S4MAnalyticEvents.initPurchaseTracking, which reads every field here;
 * nothing is validated on set. The amounts are boxed Float rather than float, so zero can be sent
 * as a real amount while an unset amount is left out.
 */
package com.dorvarix.model;

/**
 * A purchase. The numbers are left null until set, and S4MAnalyticEvents sends only the set ones.
 */
public class S4MPurchaseDataObject extends S4MDataObject {

    /**
     * The constant's name is the text sent, since String.valueOf of an enum gives its name;
     * renaming one changes the value the server receives.
     */
    public enum PurchaseType {
        app,
        charge,
        subscription,
        basket
    }

    /**
     * Only the names are sent, never the ordinal, so the order of these constants carries no
     * meaning but each existing name must stay as spelled.
     */
    public enum PaymentType {
        none,
        store,
        cb,
        visa,
        mastercard,
        paypal,
        buyster,
        other,
        check,
        swiftTransfer
    }

    private PurchaseType purchaseType;
    private Float purchasePrice;
    private String purchaseCurrency;
    /**
     * The description is sent under the products key.
     */
    private String purchaseDescription;
    private PaymentType paymentType;
    /**
     * Credits and vouchers go out in the float's text form, so 10f is sent as "10.0".
     */
    private Float purchaseCredits;
    private Float priceVoucher;
    private Float creditVoucher;
    private String promoCode;

    public PurchaseType getPurchaseType() { return purchaseType; }
    public void setPurchaseType(PurchaseType purchaseType) { this.purchaseType = purchaseType; }
    public Float getPurchasePrice() { return purchasePrice; }
    public void setPurchasePrice(Float purchasePrice) { this.purchasePrice = purchasePrice; }
    public String getPurchaseCurrency() { return purchaseCurrency; }
    public void setPurchaseCurrency(String purchaseCurrency) { this.purchaseCurrency = purchaseCurrency; }
    public String getPurchaseDescription() { return purchaseDescription; }
    public void setPurchaseDescription(String purchaseDescription) { this.purchaseDescription = purchaseDescription; }
    public PaymentType getPaymentType() { return paymentType; }
    public void setPaymentType(PaymentType paymentType) { this.paymentType = paymentType; }
    public Float getPurchaseCredits() { return purchaseCredits; }
    public void setPurchaseCredits(Float purchaseCredits) { this.purchaseCredits = purchaseCredits; }
    public Float getPriceVoucher() { return priceVoucher; }
    public void setPriceVoucher(Float priceVoucher) { this.priceVoucher = priceVoucher; }
    public Float getCreditVoucher() { return creditVoucher; }
    public void setCreditVoucher(Float creditVoucher) { this.creditVoucher = creditVoucher; }
    public String getPromoCode() { return promoCode; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
}

/*
 * Enum of fixed service phone numbers stored as strings with inner spaces; getNumber returns each
 * one unchanged and callers trim it. Visible only inside this package.
 */
package br.gov.norneto.nelmobile;

enum ServicePhone {

    CUSTOMER_CONSULTATION("4000 0001"),
    CUSTOMER_CONSULTATION_0800("0800 000 0001"),
    SAC_0800("0800 000 0002"),
    CREDIT_CARD_SERVICE("3000 0001"),
    CREDIT_CARD_SERVICE_0800("0800 000 0003"),
    SAC_CREDIT_CARD_SERVICE("0800 000 0004"),
    PCD_SERVICE("0800 000 0005"),
    OMBUDSMAN("0800 000 0006");

    private final String number;

    ServicePhone(String phoneNumber) {
        number = phoneNumber;
    }

    public String getNumber() {
        return number;
    }
}

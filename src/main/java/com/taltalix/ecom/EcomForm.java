/*
 * Defines the payment form that drivers read and fill: payer identity and address, card number,
 * expiry and security code, swiped track data, amount, reference number, and program and patron
 * numbers. The link-mode driver writes the reference number, amount, name and address parsed from
 * a response into it, then reads the amount back in pennies. The amount has a string form, a
 * pennies form and a separator-formatted form.
 */
package com.taltalix.ecom;

public interface EcomForm {
    /**
     * Integer pennies, the unit stored as the CreditCardResult amount.
     */
    int getAmountInPennies();

    void setAmount(String amount);

    String getAmount();

    String getAmountWithFractionsSep();

    String reformatWithFractionsSep(int precision);

    void setPrecnum(String precnum);

    String getPrecnum();

    void setPnum(int pnum);

    int getPnum();

    String getName();

    void setName(String name);

    String getAddress1();

    void setAddress1(String address1);

    String getAddress2();

    void setAddress2(String address2);

    String getCity();

    void setCity(String city);

    String getState();

    void setState(String state);

    String getZip();

    void setZip(String zip);

    String getEmail();

    void setEmail(String email);

    String getPhone();

    void setPhone(String phone);

    String getComments();

    void setComments(String comments);

    String getComment1();

    String getComment2();

    String getCcnum();

    void setCcnum(String ccnum);

    String getCcexp_month();

    void setCcexp_month(String ccexpMonth);

    String getCcexp_year();

    void setCcexp_year(String ccexpYear);

    String getCvv();

    void setCvv(String cvv);

    String getRefnum();

    void setRefnum(String refnum);

    int getProgram();

    void setProgram(int program);

    void setRawTrackOne(String rawTrackOne);

    String getRawTrackOne();

    void setRawTrackTwo(String rawTrackTwo);

    String getRawTrackTwo();

    void setIsDonate(boolean isDonate);

    boolean getIsDonate();

    void setTypecode(String typecode);

    String getTypecode();
}

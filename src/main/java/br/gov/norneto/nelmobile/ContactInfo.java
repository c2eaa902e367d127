package br.gov.norneto.nelmobile;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact of the phone's address book: its name, e-mails and phone numbers.
 */
public class ContactInfo {

    private final String name;
    private final List<String> emails = new ArrayList<>();
    private final List<String> phones = new ArrayList<>();

    public ContactInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<String> getEmails() {
        return emails;
    }

    public List<String> getPhones() {
        return phones;
    }
}
